/*
 * Module type for dynamic modules, configured through an IoCBinder.
 */
package pt.bratevex.utils.ioc.modules;

public interface IIoCDynamicModule extends IIoCModule {

	@Override
	public void configure(IoCBinder binder);
	
}
