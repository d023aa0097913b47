/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject.qmake;

import java.util.Properties;

import org.eclipse.core.resources.IProject;

/**
 * Changes the environment qmake runs in for a project. Implementations register with the
 * extension point com.trolltech.qtcppproject.qmakeEnvironmentModifier (element modifier, attribute
 * class).
 */
public interface IQMakeEnvironmentModifier {

	Properties getModifiedEnvironment(IProject project, Properties envProps);
}
