/*
 * Builds the Liquibase configurations for a module from Spring Boot properties, and puts first one
 * taken from a running application's active data source, if there is one. getConfigsForModule
 * caches the list per module. On a recompute, getDebugInfo reads the live data source URL and
 * property values. getDesignTimeInfo then fetches each property by profile through
 * getAllProperties and builds one config per profile, skipping any whose URL matches the live one.
 * Profiled values fall back to unprofiled ones, and the change-log path and table name get
 * defaults when nothing is set.
 */
package com.intellij.spring.boot.liquibase

import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.jpa.jpb.model.service.SpringBootDataSourceDebugInfoProvider
import com.intellij.liquibase.core.configs.LiquibaseProjectConfigs
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.spring.SpringModificationTrackersManager
import com.intellij.spring.boot.application.config.SpringBootPropertyDebugInfoProvider
import com.intellij.spring.boot.model.ConfigurationValueResult
import com.intellij.spring.boot.model.ConfigurationValueSearchParams
import com.intellij.spring.boot.model.SpringBootConfigValueSearcher

object SpringLiquibaseLocationsDetector {
    fun getConfigsForModule(module: Module): List<LiquibaseProjectConfigs> {
        val project = module.project
        // Cached per module and recomputed only when one of the trackers below changes.
        return CachedValuesManager.getManager(project).getCachedValue(
            module,
            CachedValueProvider {
                val debugInfo = getDebugInfo(module)
                val designTimeInfo = getDesignTimeInfo(module, debugInfo)
                // The dumb-mode tracker matters because getAllProperties returns nothing while
                // indexing, so without it an empty result could stay cached after indexing ends.
                CachedValueProvider.Result.create(
                    designTimeInfo,
                    SpringModificationTrackersManager.getInstance(project).outerModelsModificationTracker,
                    SpringModificationTrackersManager.getInstance(project).runningApplicationsModificationTracker,
                    DumbService.getInstance(project).modificationTracker
                )
            })
    }

    private fun getDesignTimeInfo(
        module: Module,
        debugConfig: LiquibaseProjectConfigs?
    ): List<LiquibaseProjectConfigs> {
        val changeLogPaths = getAllProperties(module, CHANGELOG_KEY)
        val enableds = getAllProperties(module, ENABLED_KEY)
        val liquibaseUrls = getAllProperties(module, LIQUIBASE_URL_KEY)
        val urls = getAllProperties(module, DATASOURCE_URL_KEY)
        val defaultSchemaName = getAllProperties(module, DEFAULT_SCHEMA_KEY)
        val liquibaseSchemaName = getAllProperties(module, LIQUIBASE_SCHEMA_KEY)
        val changeLogTableName = getAllProperties(module, TABLE_KEY)

        // Profiles come only from the change-log, enabled and two URL keys, so a profile that sets
        // only a schema or table name gets no entry; the null key is included whenever any of
        // these has an unprofiled value.
        val allProfiles =
            listOf(changeLogPaths.keys, enableds.keys, liquibaseUrls.keys, urls.keys).flatten().distinct()
        val result = mutableListOf<LiquibaseProjectConfigs>()
        if (debugConfig != null) {
            result.add(debugConfig)
        }
        // values without a profile (null key) serve as fallback for every profile
        for (profile in allProfiles) {
            // A profile-specific value beats a more specific key: for profile "dev" with dev-only
            // spring.datasource.url and an unprofiled spring.liquibase.url, the datasource URL
            // wins.
            val url = (liquibaseUrls[profile] ?: urls[profile] ?: liquibaseUrls[null] ?: urls[null])?.resolveValue(
                profile
            )
            // The running application's config already stands for this database, so a profile that
            // resolves to the same URL would only duplicate it.
            if (debugConfig != null && debugConfig.url == url) {
                continue
            }
            // Enabled unless the value is literally "false", so a missing value counts as enabled;
            // the third argument is true only when no debug config was found.
            result.add(
                LiquibaseProjectConfigs(
                    profile,
                    (enableds[profile] ?: enableds[null])?.resolveValue(profile) != "false",
                    debugConfig == null,
                    url,
                    (changeLogPaths[profile] ?: changeLogPaths[null])?.resolveValue(profile)
                        ?: "classpath:db/changelog/db.changelog-master.xml",
                    (changeLogTableName[profile] ?: changeLogTableName[null])?.resolveValue(profile)
                        ?: "databasechangelog",
                    (defaultSchemaName[profile] ?: defaultSchemaName[null])?.resolveValue(profile),
                    (liquibaseSchemaName[profile] ?: liquibaseSchemaName[null])?.resolveValue(profile)
                )
            )
        }

        // distinct drops entries that compare equal, such as two profiles resolving to identical
        // settings.
        return result.distinct()
    }

    /**
     * Returns null at the first missing piece: either service, an active data source, a matching
     * custom data store, its properties or its URL. Only the first active data source is used, and
     * the profile is null.
     */
    private fun getDebugInfo(module: Module): LiquibaseProjectConfigs? {
        val propertyDebugInfoProvider =
            ApplicationManager.getApplication().getService(SpringBootPropertyDebugInfoProvider::class.java) ?: return null
        val debugDataSourceProvider =
            ApplicationManager.getApplication().getService(SpringBootDataSourceDebugInfoProvider::class.java)
                ?: return null
        val dataSourceId = debugDataSourceProvider.getActiveDataSources(module).firstOrNull() ?: return null
        val dataStore =
            DataSourceLoader.getInstance(module.project).getCustomDataStores().filterIsInstance<CustomDataStore>()
                .firstOrNull { it.id == dataSourceId } ?: return null
        val dbProperties = dataStore.dbProperties ?: return null
        val url = dbProperties.url ?: return null
        return LiquibaseProjectConfigs(
            null,
            propertyDebugInfoProvider.getPropertyValue(module, ENABLED_KEY) != "false",
            true,
            url,
            propertyDebugInfoProvider.getPropertyValue(module, CHANGELOG_KEY)
                ?: "classpath:db/changelog/db.changelog-master.xml",
            propertyDebugInfoProvider.getPropertyValue(module, TABLE_KEY) ?: "databasechangelog",
            propertyDebugInfoProvider.getPropertyValue(module, DEFAULT_SCHEMA_KEY),
            propertyDebugInfoProvider.getPropertyValue(module, LIQUIBASE_SCHEMA_KEY),
        )
    }

    /**
     * Maps profile text to the value found, with null for values outside any profile; when several
     * values share a profile, the last one processed overwrites the others. Returns an empty map
     * in dumb mode.
     */
    private fun getAllProperties(module: Module, key: String): Map<String?, ConfigurationValueResult> {
        if (DumbService.isDumb(module.project)) {
            return emptyMap()
        }
        val result = mutableMapOf<String?, ConfigurationValueResult>()
        SpringBootConfigValueSearcher(
            module,
            true,
            key,
            false,
            false,
            ConfigurationValueSearchParams.PROCESS_ALL_VALUES
        ).process { value: ConfigurationValueResult ->
            result[value.getProfileText()] = value
            // Returning true keeps the searcher going so every value is visited.
            true
        }
        return result
    }

    /**
     * These keys are read both from configuration files and from the running application.
     */
    private val CHANGELOG_KEY = "spring.liquibase.change-log"
    private val ENABLED_KEY = "spring.liquibase.enabled"
    private val LIQUIBASE_URL_KEY = "spring.liquibase.url"
    private val DATASOURCE_URL_KEY = "spring.datasource.url"
    private val DEFAULT_SCHEMA_KEY = "spring.liquibase.default-schema"
    private val LIQUIBASE_SCHEMA_KEY = "spring.liquibase.liquibase-schema"
    private val TABLE_KEY = "spring.liquibase.database-change-log-table"
}
