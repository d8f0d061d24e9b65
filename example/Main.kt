// Plays the IDE's part: opens a project folder and runs every job of the plug-in on it.
// Usage: <project-folder> [active-profiles]
package example

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.service.SpringBootDataSourceDebugInfoProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiFileSystemItem
import com.intellij.spring.boot.application.config.SpringBootPropertyDebugInfoProvider
import com.intellij.spring.boot.liquibase.SpringLiquibaseProjectConfigsProvider
import com.intellij.spring.boot.liquibase.SpringLiquibaseRunInfoProvider
import com.intellij.spring.boot.run.SpringBootApplicationRunConfiguration
import java.io.File

/**
 * args[0] is required and names the project folder; args[1], if given, is the active-profiles
 * string handed to every run configuration.
 */
fun main(args: Array<String>) {
    val project = Project(File(args[0]))
    // Services are keyed by their own class in one process-wide Application, so a second
    // registration of the same class replaces the first.
    ApplicationManager.getApplication().registerService(SpringBootPropertyDebugInfoProvider())
    ApplicationManager.getApplication().registerService(SpringBootDataSourceDebugInfoProvider())
    val provider = SpringLiquibaseProjectConfigsProvider()
    // Modules are the project folder's subfolders, sorted, and listed once when the Project was
    // built.
    for (module in ProjectUtil.getModules(project)) {
        println("$module: data sources ${provider.getAssociatedDataSourceIds(module)}")
        // The module's own folder is passed as the file, so the folder-prefix lookup resolves to
        // this same module.
        println("$module: config ${provider.getAssociatedDataSourceAndConfig(PsiFileSystemItem(project, module.dir))}")
        // Without a second argument the profiles string is empty, which the test expects to give
        // an empty profile list.
        val run = SpringBootApplicationRunConfiguration(project, arrayOf(module), args.getOrElse(1) { "" })
        println("$module: run ${SpringLiquibaseRunInfoProvider().getInfo(ExecutionEnvironment(run))}")
    }
    // Data sources come from datasources.properties, sorted by id; a missing file gives none, so
    // this loop then prints nothing.
    for (store in DataSourceLoader.getInstance(project).getCustomDataStores()) {
        println("${store.id}: config ${provider.getConfigsForDataSource(project, store.id)}")
    }
}
