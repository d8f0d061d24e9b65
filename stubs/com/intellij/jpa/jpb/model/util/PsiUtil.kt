// A stand-in for the IDE: the module whose folder holds a file or folder.
package com.intellij.jpa.jpb.model.util

import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiFileSystemItem

val PsiFileSystemItem.module
    get() = ProjectUtil.getModules(project).firstOrNull { file.absoluteFile.normalize().startsWith(it.dir) }
