/*
 * Checked exception for code generation failures, carrying a reason message, a wrapped cause, or
 * both.
 */
package pt.bratevex.utils.bytecode.exceptions;

public class CodeGenerationException extends Exception {

	private static final long serialVersionUID = 0L;
	
	public CodeGenerationException(Exception exception) {
		super(exception);
	}
	
	public CodeGenerationException(String reason) {
		super(reason);
	}
	
	public CodeGenerationException(String reason, Exception exception) {
		super(reason, exception);
	}
}
