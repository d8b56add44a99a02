/*
 * A module declares its bindings by calling methods on the given binder.
 */
package pt.bratevex.utils.ioc.modules;

public interface IIoCModule {

	public void configure(IoCBinder binder);
	
}
