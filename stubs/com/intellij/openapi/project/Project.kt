// A stand-in for the IDE: a project is a folder, and each of its subfolders is a module.
package com.intellij.openapi.project

import com.intellij.openapi.module.Module
import com.intellij.psi.util.ModificationTracker
import java.io.File
import java.util.Properties

class Project(dir: File) {
    val dir: File = dir.absoluteFile.normalize()
    val modules = this.dir.listFiles(File::isDirectory).orEmpty().sorted().map { Module(this, it) }
    val dumbService = DumbService()

    override fun toString() = dir.name
}

object ProjectUtil {
    fun getModules(project: Project) = project.modules
}

/** The host sets isDumb while indexing, which raises the tracker. */
class DumbService {
    val modificationTracker = ModificationTracker()
    var isDumb = false
        set(value) { field = value; modificationTracker.modificationCount++ }

    companion object {
        fun getInstance(project: Project) = project.dumbService
        fun isDumb(project: Project) = getInstance(project).isDumb
    }
}

fun readProperties(file: File) = Properties().apply { if (file.isFile) file.reader().use(::load) }
