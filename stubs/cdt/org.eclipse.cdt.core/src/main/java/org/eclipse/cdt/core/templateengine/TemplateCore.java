/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.templateengine;

/** A project template that template processes run for. */
public class TemplateCore {
}
