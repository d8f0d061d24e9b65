// A stand-in for the IDE: finds a key in a module's application.properties (no
// profile) and application-<profile>.properties.
package com.intellij.spring.boot.model

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.readProperties
import java.io.File

enum class ConfigurationValueSearchParams { PROCESS_ALL_VALUES }

class ConfigurationValueResult(private val module: Module, private val profile: String?, private val value: String) {
    fun getProfileText() = profile

    /**
     * The value with `${name}` and `${name:default}` filled from the module's properties of that
     * profile, else its application.properties, else the default; an unknown placeholder stays.
     */
    fun resolveValue(profile: String?): String = PLACEHOLDER.replace(value) {
        val name = it.groupValues[1]
        profile?.let { module.config(profile).getProperty(name) } ?: module.config(null).getProperty(name)
            ?: it.groups[2]?.value ?: it.value
    }
}

/** This stand-in has no test sources and matches keys as written, so the flags change nothing. */
class SpringBootConfigValueSearcher(
    private val module: Module,
    includeTests: Boolean,
    private val key: String,
    relaxedNames: Boolean,
    localOnly: Boolean,
    params: ConfigurationValueSearchParams
) {
    /** Hands each file that sets the key to the processor, until it returns false. */
    fun process(processor: (ConfigurationValueResult) -> Boolean) {
        val profiles = module.dir.list().orEmpty().mapNotNull { PROFILE_FILE.matchEntire(it)?.groupValues?.get(1) }
        for (profile in listOf(null) + profiles.sorted()) {
            val value = module.config(profile).getProperty(key) ?: continue
            if (!processor(ConfigurationValueResult(module, profile, value))) return
        }
    }
}

private val PLACEHOLDER = Regex("\\$\\{([^}:]+)(?::([^}]*))?}")
private val PROFILE_FILE = Regex("application-(.+)\\.properties")

private fun Module.config(profile: String?) =
    readProperties(File(dir, if (profile == null) "application.properties" else "application-$profile.properties"))
