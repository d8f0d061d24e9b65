// A stand-in for the IDE: a project is a folder, and each of its subfolders is a module.
package com.intellij.openapi.project

import com.intellij.openapi.module.Module
import java.io.File
import java.util.Properties

class Project(dir: File) {
    val dir: File = dir.absoluteFile.normalize()
    val modules = this.dir.listFiles(File::isDirectory).orEmpty().sorted().map { Module(this, it) }

    /** True while the project is being indexed. */
    var isDumb = false

    override fun toString() = dir.name
}

object ProjectUtil {
    fun getModules(project: Project) = project.modules
}

object DumbService {
    fun isDumb(project: Project) = project.isDumb
}

/** Reads a properties file; a missing one reads as empty. */
fun readProperties(file: File) = Properties().apply { if (file.isFile) file.reader().use(::load) }
