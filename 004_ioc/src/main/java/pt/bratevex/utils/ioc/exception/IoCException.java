/*
 * Checked exception the registry uses to report failures in building its injector or finding
 * module resources.
 */
package pt.bratevex.utils.ioc.exception;

public class IoCException extends Exception {

    private static final long serialVersionUID = 7978477398059742613L;

    public IoCException(String message) {

        super(message);
    }

    public IoCException(Throwable cause) {

        super(cause);
    }

    public IoCException(String message, Throwable cause) {

        super(message, cause);
    }
    
}
