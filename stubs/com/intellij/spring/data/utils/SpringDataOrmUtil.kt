// A stand-in for the IDE: finds a data source of the project by its URL.
package com.intellij.spring.data.utils

import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.openapi.project.Project

object SpringDataOrmUtil {
    fun getDataSourceByUrl(project: Project, url: String) =
        DataSourceLoader.getInstance(project).getCustomDataStores().firstOrNull { it.dbProperties?.url == url }?.id
}
