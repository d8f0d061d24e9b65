// A stand-in for the IDE: the project's data sources, one `id=jdbc-url` a line in its
// datasources.properties.
package com.intellij.jpa.jpb.model.backend.ds

import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.jpa.jpb.model.model.DbProperties
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.readProperties
import java.io.File

class DataSourceLoader(private val project: Project) {
    fun getCustomDataStores() = readProperties(File(project.dir, "datasources.properties"))
        .map { (id, url) -> CustomDataStore(id as String, DbProperties(url as String)) }.sortedBy { it.id }

    companion object {
        fun getInstance(project: Project) = DataSourceLoader(project)
    }
}
