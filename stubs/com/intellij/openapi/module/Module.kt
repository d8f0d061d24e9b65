// A stand-in for the IDE: a module owns a folder that holds its Spring Boot config files.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import java.io.File

class Module(val project: Project, val dir: File) {
    override fun toString() = dir.name
}
