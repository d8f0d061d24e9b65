// A stand-in for the IDE: a data source of the project.
package com.intellij.jpa.jpb.model.model

class CustomDataStore(val id: String, val dbProperties: DbProperties?)

class DbProperties(val url: String?)
