/*
 * Supplies Liquibase with the project, modules and active profiles of a Spring Boot run
 * configuration; any other run profile yields null.
 */
package com.intellij.spring.boot.liquibase

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.liquibase.core.extension.LiquibaseRunInfoProvider
import com.intellij.spring.boot.run.SpringBootApplicationRunConfiguration

class SpringLiquibaseRunInfoProvider : LiquibaseRunInfoProvider {
    override fun getInfo(env: ExecutionEnvironment): LiquibaseRunInfoProvider.LiquibaseRunInfo? {
        val runConfiguration = env.runProfile as? SpringBootApplicationRunConfiguration ?: return null
        val modules = runConfiguration.modules.toList()
        val originalProfilesStr = runConfiguration.activeProfiles
        // Split on commas, trimming each name. The blank check keeps a blank setting from
        // becoming one empty profile.
        val profiles = if (originalProfilesStr.isNotBlank()) originalProfilesStr.split(",").map { it.trim() } else emptyList()
        // For "dev, local" the profiles are ["dev", "local"]; "dev,,local" keeps an empty string
        // between them, since only a wholly blank setting is filtered.
        return LiquibaseRunInfoProvider.LiquibaseRunInfo(runConfiguration.project, modules, profiles)
    }
}
