package com.ralnoro.svcs.cluster.httpinvoker.content;

import com.ralnoro.framework.annotation.services.Content;
import com.ralnoro.framework.annotation.services.ContentAlias;
import com.ralnoro.framework.annotation.services.ContentAliases;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The support services of one kind (an interface) in the application context, by the object types
 * of their {@link Content} annotation. A service whose {@link ContentAliases} name this kind gives
 * its own object types to the service of the alias's object type. Found on the first call.
 *
 * @param <T> the kind of support service
 */
public class DiscoveredServices<T> implements DiscoveredServicesInterface<T>, ApplicationContextAware {

    private final Class<T> serviceType;
    private ApplicationContext context;
    private Map<String, T> services;

    public DiscoveredServices(Class<T> serviceType) {
        this.serviceType = serviceType;
    }

    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.context = context;
    }

    public synchronized T getService(String objectTypeName) {
        if (services == null) {
            services = discover();
        }
        return services.get(objectTypeName);
    }

    private Map<String, T> discover() {
        Map<String, T> found = new HashMap<String, T>();
        for (Map.Entry<String, T> bean : context.getBeansOfType(serviceType).entrySet()) {
            Content content = context.findAnnotationOnBean(bean.getKey(), Content.class);
            if (content != null) {
                for (String objectType : content.objectTypes()) {
                    found.put(objectType, bean.getValue());
                }
            }
        }
        for (String name : context.getBeansWithAnnotation(ContentAliases.class).keySet()) {
            Content content = context.findAnnotationOnBean(name, Content.class);
            for (ContentAlias alias : context.findAnnotationOnBean(name, ContentAliases.class).value()) {
                T service = found.get(alias.objectType());
                if (content != null && service != null && Arrays.asList(alias.supportServices()).contains(serviceType)) {
                    for (String objectType : content.objectTypes()) {
                        if (!found.containsKey(objectType)) {
                            found.put(objectType, service);
                        }
                    }
                }
            }
        }
        return found;
    }
}
