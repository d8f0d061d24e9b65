// A stand-in for the IDE: Liquibase settings and the extension that provides them.
package com.intellij.liquibase.core.configs

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileSystemItem

/** Two configs are equal when all but the profile are equal. */
data class LiquibaseProjectConfigs(
    val profile: String?,
    val enabled: Boolean,
    val isDefault: Boolean,
    val url: String?,
    val changeLogPath: String,
    val changeLogTable: String,
    val defaultSchema: String?,
    val liquibaseSchema: String?
) {
    private val settings get() = listOf(enabled, isDefault, url, changeLogPath, changeLogTable, defaultSchema, liquibaseSchema)

    override fun equals(other: Any?) = other is LiquibaseProjectConfigs && settings == other.settings
    override fun hashCode() = settings.hashCode()
}

interface LiquibaseProjectConfigsProviderEP {
    fun getAssociatedDataSourceIds(module: Module): MutableList<Pair<String?, LiquibaseProjectConfigs>>
    fun getAssociatedDataSourceAndConfig(psiFile: PsiFileSystemItem): Pair<String, LiquibaseProjectConfigs>?
    fun getConfigsForDataSource(project: Project, dataSourceId: String): LiquibaseProjectConfigs?
}
