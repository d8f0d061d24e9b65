// A stand-in for the IDE: tells which modules and profiles a run starts.
package com.intellij.liquibase.core.extension

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface LiquibaseRunInfoProvider {
    fun getInfo(env: ExecutionEnvironment): LiquibaseRunInfo?

    data class LiquibaseRunInfo(val project: Project, val modules: List<Module>, val profiles: List<String>)
}
