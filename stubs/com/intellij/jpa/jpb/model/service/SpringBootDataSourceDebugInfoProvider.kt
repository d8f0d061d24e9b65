// A stand-in for the IDE: the data source that a module's running application uses,
// the one whose URL is its reported spring.datasource.url.
package com.intellij.jpa.jpb.model.service

import com.intellij.openapi.module.Module
import com.intellij.spring.boot.application.config.SpringBootPropertyDebugInfoProvider
import com.intellij.spring.data.utils.SpringDataOrmUtil

class SpringBootDataSourceDebugInfoProvider {
    fun getActiveDataSources(module: Module) = listOfNotNull(
        SpringBootPropertyDebugInfoProvider().getPropertyValue(module, "spring.datasource.url")
            ?.let { SpringDataOrmUtil.getDataSourceByUrl(module.project, it) })
}
