/*
 * Declares the two workspace repository boundaries, one for paths and one for sessions, as types
 * without members.
 */
package com.m360.mobile.workspace.core.boundary

interface PathWorkspaceRepository

interface SessionWorkspaceRepository
