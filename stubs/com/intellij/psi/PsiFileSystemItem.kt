// A stand-in for the IDE: a file or folder of a project.
package com.intellij.psi

import com.intellij.openapi.project.Project
import java.io.File

class PsiFileSystemItem(val project: Project, val file: File)
