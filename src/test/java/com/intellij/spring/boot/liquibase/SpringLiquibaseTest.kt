/*
 * Builds a small project of property files in a temporary folder and checks how
 * SpringLiquibaseProjectConfigsProvider, SpringLiquibaseLocationsDetector and
 * SpringLiquibaseRunInfoProvider turn it into configs, data source pairs and run info. There are
 * three modules: app, live and urls. The live module also has a running.properties that plays a
 * running application. Each test gets a new folder and Project. The stubs' caches and trackers are
 * kept per Project, so they start fresh each time.
 */
package com.intellij.spring.boot.liquibase

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.jpa.jpb.model.service.SpringBootDataSourceDebugInfoProvider
import com.intellij.liquibase.core.extension.LiquibaseRunInfoProvider.LiquibaseRunInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiFileSystemItem
import com.intellij.spring.SpringModificationTrackersManager
import com.intellij.spring.boot.application.config.SpringBootPropertyDebugInfoProvider
import com.intellij.spring.boot.run.SpringBootApplicationRunConfiguration
import java.io.File
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.io.TempDir

class SpringLiquibaseTest {
    @TempDir
    lateinit var dir: File
    private lateinit var project: Project
    private val provider = SpringLiquibaseProjectConfigsProvider()

    @BeforeTest
    fun openProject() {
        // For app, with no profile, ${db:main} falls back to main and log is base, which gives
        // jdbc:main and base.xml. Under dev, both come from application-dev, which gives jdbc:dev
        // and dev.xml. The same profile repeats base.xml, so it equals the no-profile config.
        mapOf(
            "datasources" to "main=jdbc:main\ndev=jdbc:dev\nlive=jdbc:live",
            "app/application" to "spring.datasource.url=jdbc:\${db:main}\nspring.liquibase.change-log=\${log}.xml\nlog=base",
            "app/application-dev" to "db=dev\nlog=dev\nspring.liquibase.enabled=no",
            "app/application-off" to "spring.liquibase.enabled=false",
            "app/application-same" to "spring.liquibase.change-log=base.xml",
            "live/application" to "spring.datasource.url=jdbc:live",
            "live/application-dev" to "spring.datasource.url=jdbc:dev",
            "live/running" to "spring.datasource.url=jdbc:live\nspring.liquibase.default-schema=app",
            "urls/application" to "spring.liquibase.url=L0\nspring.datasource.url=D0",
            "urls/application-a" to "spring.liquibase.url=La\nspring.datasource.url=Da",
            "urls/application-b" to "spring.datasource.url=Db",
            "urls/application-c" to "spring.liquibase.enabled=false",
        ).forEach { (name, text) -> File(dir, "$name.properties").apply { parentFile.mkdirs() }.writeText(text) }
        // Project lists its module folders once when built, so it must come after the files are
        // written.
        project = Project(dir)
        // The Application is shared by all tests; registering again replaces the earlier instance
        // of the same class.
        ApplicationManager.getApplication().registerService(SpringBootPropertyDebugInfoProvider())
        ApplicationManager.getApplication().registerService(SpringBootDataSourceDebugInfoProvider())
    }

    private fun module(name: String) = ProjectUtil.getModules(project).first { it.dir.name == name }
    private fun configs(name: String) = SpringLiquibaseLocationsDetector.getConfigsForModule(module(name))
    private fun runInfo(profiles: String) = SpringLiquibaseRunInfoProvider()
        .getInfo(ExecutionEnvironment(SpringBootApplicationRunConfiguration(project, arrayOf(module("app")), profiles)))

    @Test
    fun `each config is paired with the data source of its URL`() {
        val pairs = provider.getAssociatedDataSourceIds(module("app")).map { (id, config) -> id to config.profile }
        // The off profile keeps the no-profile URL jdbc:main, so it pairs with main too.
        assertEquals(listOf("main" to null, "dev" to "dev", "main" to "off"), pairs)
    }

    @Test
    fun `a file gets the running data source first`() {
        // The path live/db need not exist; it lies under the live folder, whose running.properties
        // reports jdbc:live and default-schema app.
        val (id, config) = provider.getAssociatedDataSourceAndConfig(PsiFileSystemItem(project, File(dir, "live/db")))!!
        assertEquals("live" to "app", id to config.defaultSchema)
    }

    @Test
    fun `a data source gets the first module's config`() {
        // Both app and live have a dev config on jdbc:dev; app comes first in module order, so its
        // dev.xml is expected.
        assertEquals("dev.xml", provider.getConfigsForDataSource(project, "dev")?.changeLogPath)
    }

    @Test
    fun `a Spring Boot run gives its modules and profiles`() {
        assertEquals(LiquibaseRunInfo(project, listOf(module("app")), listOf("dev", "prod")), runInfo("dev,prod"))
    }

    @Test
    fun `URLs are taken from the profile, then from no profile, Liquibase before datasource`() {
        // Profile b has no Liquibase URL but has its own datasource URL, so Db wins over the
        // no-profile L0. Profile c has neither and falls back to L0.
        assertEquals(mapOf("c" to "L0", null to "L0", "a" to "La", "b" to "Db"), configs("urls").associate { it.profile to it.url })
    }

    @Test
    fun `no-profile values serve each profile, resolved for it, and identical profiles collapse`() {
        val app = configs("app")
        // Expected order is no profile, dev, off; the same profile is dropped as equal to the
        // no-profile config.
        assertEquals(listOf("jdbc:main", "jdbc:dev", "jdbc:main"), app.map { it.url })
        assertEquals(listOf("base.xml", "dev.xml", "base.xml"), app.map { it.changeLogPath })
    }

    @Test
    fun `change log and table have defaults, and only false disables`() {
        assertEquals("classpath:db/changelog/db.changelog-master.xml", configs("urls")[0].changeLogPath)
        assertEquals("databasechangelog", configs("app")[0].changeLogTable)
        // The dev profile sets enabled to no, which still counts as enabled.
        assertEquals(listOf(true, true, false), configs("app").map { it.enabled })
    }

    @Test
    fun `a running application's config comes first and stands for the profile with its URL`() {
        val live = configs("live").map { listOf(it.profile, it.url, it.isDefault, it.defaultSchema) }
        // The live module's application.properties has the running URL, so no separate no-profile
        // entry appears beside the running one.
        assertEquals(listOf(listOf(null, "jdbc:live", true, "app"), listOf("dev", "jdbc:dev", false, null)), live)
    }

    @Test
    fun `while indexing only the running config is known`() {
        // Setting isDumb raises the dumb tracker, so earlier results are not reused.
        DumbService.getInstance(project).isDumb = true
        assertEquals(listOf("jdbc:live"), configs("live").map { it.url })
        assertEquals(emptyList(), configs("app"))
        DumbService.getInstance(project).isDumb = false
        assertEquals(3, configs("app").size)
    }

    @Test
    fun `configs are computed again only after a tracker is raised`() {
        configs("app")
        // This file no longer equals the no-profile config, but the cached list stays until the
        // outer-models tracker moves.
        File(dir, "app/application-same.properties").writeText("spring.liquibase.change-log=other.xml")
        assertEquals(3, configs("app").size)
        val trackers = SpringModificationTrackersManager.getInstance(project)
        trackers.outerModelsModificationTracker.modificationCount++
        assertEquals(4, configs("app").size)
        // Only now does app get a running application; its config is expected first once the
        // running-applications tracker moves.
        File(dir, "app/running.properties").writeText("spring.datasource.url=jdbc:live")
        trackers.runningApplicationsModificationTracker.modificationCount++
        assertEquals("jdbc:live", configs("app")[0].url)
    }

    @Test
    fun `a file outside every module and an unknown data source find nothing`() {
        // The project folder itself lies in no module folder.
        assertNull(provider.getAssociatedDataSourceAndConfig(PsiFileSystemItem(project, dir)))
        assertNull(provider.getConfigsForDataSource(project, "unknown"))
    }

    @Test
    fun `a run that is not Spring Boot gives nothing, and no active profiles give none`() {
        assertNull(SpringLiquibaseRunInfoProvider().getInfo(ExecutionEnvironment(Any())))
        // An empty profiles string gives an empty list, not one empty profile.
        assertEquals(emptyList(), runInfo("")?.profiles)
    }
}
