// A stand-in for the IDE: what a run starts.
package com.intellij.execution.runners

class ExecutionEnvironment(val runProfile: Any)
