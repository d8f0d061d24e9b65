// A stand-in for the IDE: the application and the services that the host registers with it.
package com.intellij.openapi.application

class Application {
    private val services = mutableMapOf<Class<*>, Any>()

    fun registerService(service: Any) {
        services[service.javaClass] = service
    }

    fun <T> getService(serviceClass: Class<T>): T? = serviceClass.cast(services[serviceClass])
}

object ApplicationManager {
    private val application = Application()

    fun getApplication() = application
}
