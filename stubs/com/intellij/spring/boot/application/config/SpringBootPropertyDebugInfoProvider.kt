// A stand-in for the IDE: what a module's running application reports, read from
// the running.properties in its folder.
package com.intellij.spring.boot.application.config

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.readProperties
import java.io.File

class SpringBootPropertyDebugInfoProvider {
    fun getPropertyValue(module: Module, key: String): String? =
        readProperties(File(module.dir, "running.properties")).getProperty(key)
}
