/*
 * Fluent modifiers for a binding, each returning the binding for chaining.
 */
package pt.bratevex.utils.ioc.modules;

public interface IIoCBinding {
	
	IIoCBinding asFinal();
	
	IIoCBinding asSingleton();
	
	IIoCBinding override();

	IIoCBinding withId(String id);

}
