/*
 * Declares the session workspace data access class, which has no members, state or behaviour.
 */
package com.m360.mobile.workspace.data

class SessionWorkspaceDao
