// A stand-in for the IDE: values cached per holder and provider until a dependency changes.
package com.intellij.psi.util

import com.intellij.openapi.project.Project

/**
 * In this stub the tracker is a plain counter raised by hand; in the IntelliJ Platform,
 * ModificationTracker is an interface reporting getModificationCount.
 */
class ModificationTracker {
    var modificationCount = 0L
}

fun interface CachedValueProvider<T> {
    fun compute(): Result<T>

    class Result<T>(val value: T, val dependencies: List<ModificationTracker>) {
        companion object {
            fun <T> create(value: T, vararg dependencies: ModificationTracker) = Result(value, dependencies.toList())
        }
    }
}

class CachedValuesManager {
    private val values = mutableMapOf<Pair<Any, Class<*>>, Pair<CachedValueProvider.Result<*>, List<Long>>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getCachedValue(holder: Any, provider: CachedValueProvider<T>): T {
        val key = holder to provider.javaClass
        values[key]?.let { (result, counts) ->
            if (result.dependencies.map { it.modificationCount } == counts) return result.value as T
        }
        val result = provider.compute()
        values[key] = result to result.dependencies.map { it.modificationCount }
        return result.value
    }

    companion object {
        private val managers = mutableMapOf<Project, CachedValuesManager>()

        fun getManager(project: Project) = managers.getOrPut(project, ::CachedValuesManager)
    }
}
