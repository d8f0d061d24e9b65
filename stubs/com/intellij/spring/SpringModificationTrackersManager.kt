// A stand-in for the IDE: per project, trackers that the host raises when the
// project's Spring Boot config changes or an application starts or stops.
package com.intellij.spring

import com.intellij.openapi.project.Project
import com.intellij.psi.util.ModificationTracker

class SpringModificationTrackersManager {
    val outerModelsModificationTracker = ModificationTracker()
    val runningApplicationsModificationTracker = ModificationTracker()

    companion object {
        private val managers = mutableMapOf<Project, SpringModificationTrackersManager>()

        fun getInstance(project: Project) = managers.getOrPut(project, ::SpringModificationTrackersManager)
    }
}
