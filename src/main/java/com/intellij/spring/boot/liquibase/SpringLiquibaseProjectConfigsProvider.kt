/*
 * Exposes the detector's per-module configs to the Liquibase plugin, turning each config's URL
 * into a data source ID through SpringDataOrmUtil.getDataSourceByUrl. The three methods differ in
 * scope. One covers every config of one module. One takes the first match in a file's module, and
 * one searches every project module for a given ID.
 */
package com.intellij.spring.boot.liquibase

import com.intellij.jpa.jpb.model.util.module
import com.intellij.liquibase.core.configs.LiquibaseProjectConfigs
import com.intellij.liquibase.core.configs.LiquibaseProjectConfigsProviderEP
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiFileSystemItem
import com.intellij.spring.data.utils.SpringDataOrmUtil

class SpringLiquibaseProjectConfigsProvider : LiquibaseProjectConfigsProviderEP {
    override fun getAssociatedDataSourceIds(module: Module): MutableList<Pair<String?, LiquibaseProjectConfigs>> {
        val result = mutableListOf<Pair<String?, LiquibaseProjectConfigs>>()
        for (config in SpringLiquibaseLocationsDetector.getConfigsForModule(module)) {
            // Configs with no URL, or whose URL matches no data source, are still returned, paired
            // with a null ID.
            val dataSourceId = config.url?.let {
                SpringDataOrmUtil.getDataSourceByUrl(module.project, it)
            }
            result.add(dataSourceId to config)
        }
        return result
    }

    override fun getAssociatedDataSourceAndConfig(psiFile: PsiFileSystemItem): Pair<String, LiquibaseProjectConfigs>? {
        val module = psiFile.module ?: return null
        for (config in SpringLiquibaseLocationsDetector.getConfigsForModule(module)) {
            val dataSourceId = config.url?.let { SpringDataOrmUtil.getDataSourceByUrl(module.project, it) }
            // The first config in detector order wins, so a live application's config, placed
            // first, takes precedence.
            if (dataSourceId != null) {
                return dataSourceId to config
            }
        }
        return null
    }

    override fun getConfigsForDataSource(project: Project, dataSourceId: String): LiquibaseProjectConfigs? {
        // Modules are scanned in ProjectUtil order, and the first config whose URL maps to the
        // requested ID is returned.
        for (module in ProjectUtil.getModules(project)) {
            for (config in SpringLiquibaseLocationsDetector.getConfigsForModule(module)) {
                val thisDataSourceId = config.url?.let { SpringDataOrmUtil.getDataSourceByUrl(project, it) }
                if (dataSourceId == thisDataSourceId) {
                    return config
                }
            }
        }
        return null
    }
}
