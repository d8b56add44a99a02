/*
 * Guice module that turns every binding held by IoCBindingManager into a Guice binding while the
 * injector is configured, so discovery has to fill the manager first.
 */
package pt.bratevex.utils.ioc.guice;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.ScopedBindingBuilder;

import java.util.List;

import pt.bratevex.utils.ioc.modules.IoCBinding;
import pt.bratevex.utils.ioc.modules.IoCBindingManager;

public class ModuleAggregator implements Module {

    public void configure(Binder guiceBinder) {

        for (Class<?> interfaceType : IoCBindingManager.getInstance().getBindings().keySet()) {

            List<IoCBinding> bindings = IoCBindingManager.getInstance().getBindings(interfaceType);

            for (IoCBinding binding : bindings) {

                AnnotatedBindingBuilder builder = guiceBinder.bind(binding.getInterfaceType());

                if (binding.getId() != null) {

                    // An id puts an ID annotation on the key, so several implementations of one
                    // interface can be bound side by side.
                    builder.annotatedWith(new ID(binding.getId()));
                }

                ScopedBindingBuilder scopedBindingBuilder = builder.to(binding.getImplementationType());

                if (binding.isSingleton()) {

                    // Bindings not marked singleton keep Guice's default scope, with a new
                    // instance per request.
                    scopedBindingBuilder.in(Scopes.SINGLETON);
                }
            }

        }
    }
}
