// A stand-in for the IDE: finds a key in a module's application.properties (no
// profile) and application-<profile>.properties.
package com.intellij.spring.boot.model

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.readProperties
import java.io.File

enum class ConfigurationValueSearchParams { PROCESS_ALL_VALUES }

class ConfigurationValueResult(private val module: Module, private val profile: String?, private val value: String) {
    fun getProfileText() = profile

    /** Fills `${name}` and `${name:default}` from the profile's file, application.properties or the default. */
    fun resolveValue(profile: String?): String = PLACEHOLDER.replace(value) {
        val name = it.groupValues[1]
        profile?.let { module.config(profile).getProperty(name) } ?: module.config(null).getProperty(name)
            ?: it.groups[2]?.value ?: it.value
    }
}

/**
 * This stub ignores includeTests, relaxedNames, localOnly and params and matches the key only
 * exactly, while the IDE's searcher takes those options into account.
 */
class SpringBootConfigValueSearcher(
    private val module: Module,
    includeTests: Boolean,
    private val key: String,
    relaxedNames: Boolean,
    localOnly: Boolean,
    params: ConfigurationValueSearchParams
) {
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
