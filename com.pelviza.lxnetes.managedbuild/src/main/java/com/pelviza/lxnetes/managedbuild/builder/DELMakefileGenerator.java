/*
 * Writes one make rule for a tool into a makefile buffer, replacing the GNU generator's version of
 * the method. It first asks the inherited getToolInputsOutputs for the tool's inputs, dependencies
 * and outputs. It then joins the primary outputs and dependencies into a rule header and checks
 * that header against the inherited rule list so the same rule is not written twice. The recipe is
 * built from the tool's flags, dropping a --sysroot flag whose SYS_ROOT variable is empty, and
 * macros are resolved. Last, it adds dependency lines for secondary outputs and extra targets,
 * which are checked against the inherited dependency-line list.
 */
package com.pelviza.lxnetes.managedbuild.builder;

import java.util.List;
import java.util.Vector;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.FileContextData;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator;

/**
 * Makefile generator that emits the build rules for the project tools.
 */
public class DELMakefileGenerator extends GnuMakefileGenerator {

    private static final String EMPTY_STRING = new String();
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    /**
     * Make target that the recipe runs through $(MAKE) when bEmitPostBuildStepCall is set.
     */
    private static final String POSTBUILD = "post-build"; //$NON-NLS-1$

    /**
     * Returns false only when getToolInputsOutputs fails, and then nothing is written to buffer or
     * outputVarsAdditionsList; otherwise it returns true, even when the rule was already written.
     */
    protected boolean addRuleForTool(ITool tool, StringBuffer buffer, boolean bTargetTool,
                    String targetName, String targetExt, List outputVarsAdditionsList, Vector managedProjectOutputs,
                    boolean bEmitPostBuildStepCall) {
        Vector<String> inputs = new Vector<String>();
        Vector<String> dependencies = new Vector<String>();
        Vector<String> outputs = new Vector<String>();
        Vector<String> enumeratedPrimaryOutputs = new Vector<String>();
        Vector<String> enumeratedSecondaryOutputs = new Vector<String>();
        Vector<String> outputVariables = new Vector<String>();
        Vector<String> additionalTargets = new Vector<String>();

        String outputPrefix = EMPTY_STRING;
        // Fills all seven vectors at once; outputPrefix stays empty and is passed on as is to the
        // command line below.
        if (!getToolInputsOutputs(tool, inputs, dependencies, outputs, enumeratedPrimaryOutputs,enumeratedSecondaryOutputs,
                                                                        outputVariables, additionalTargets, bTargetTool, managedProjectOutputs)) {
                return false;
        }

        /* if no primary output is present set it to secondary outputs */
        if (enumeratedPrimaryOutputs.size() == 0) {
                // Secondary outputs become the primary ones when there are none, e.g. primary []
                // and secondary [a.map] give the rule target "a.map" and no secondary dependency
                // lines later.
                enumeratedPrimaryOutputs = new Vector<String>(enumeratedSecondaryOutputs);
                enumeratedSecondaryOutputs.clear();
        }

        // Runs before the duplicate-rule check, so output variables are reported even for a rule
        // that is skipped below.
        outputVarsAdditionsList.addAll(outputVariables);

        String buildRule = EMPTY_STRING;

        String outflag = tool.getOutputFlag();

        // Emit the build rule into the makefile
        /* In this point we want to join with space all output names */
        String primaryOutputs = EMPTY_STRING;
        // Joins with single spaces, e.g. [a.o, b.o] gives "a.o b.o"; the same string later becomes
        // the output argument of the command.
        boolean first = true;
        for (int i = 0; i < enumeratedPrimaryOutputs.size(); i++) {
                String output = enumeratedPrimaryOutputs.get(i);
                if (!first) {
                        primaryOutputs += " "; //$NON-NLS-1$
                }
                first = false;
                primaryOutputs += output;
        }

        // Header has the form "targets: deps", e.g. "a.o: x.c y.h"; with no dependencies it ends
        // in ": ".
        buildRule += primaryOutputs + ":" + " "; //$NON-NLS-1$ //$NON-NLS-2$

        first = true;
        String calculatedDependencies = EMPTY_STRING;
        for (int i = 0; i < dependencies.size(); i++) {
                String input = dependencies.get(i);
                if (!first) {
                        calculatedDependencies += " ";
                }
                first = false;
                calculatedDependencies += input;
        }

        buildRule += calculatedDependencies;

        // The header text alone decides duplicates, so a second tool that produces the same header
        // writes no recipe at all.
        if (!getRuleList().contains(buildRule)) {
                getRuleList().add(buildRule);
                buffer.append(buildRule + NEWLINE);
                if (bTargetTool) {
                        // Only the target tool announces the start of the build, with $@ expanded
                        // by make to the rule target.
                        buffer.append("\t@" + escapedEcho(MESSAGE_START_BUILD + " " + "$@")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                buffer.append("\t@" + escapedEcho(tool.getAnnouncement())); //$NON-NLS-1$
                String[] flags;
                try {
                        // A BuildException gives an empty flag list instead of ending the rule.
                        flags = tool.getToolCommandFlags(null, null);
                } catch (BuildException e) {
                        flags = EMPTY_STRING_ARRAY;
                }

                /* Patch to prevent envirnonment variables non resolved to */
                /*  be set in the command line as a --sysroot="" parameter */
                for (int i = 0; i < flags.length; i++) {
                        // Only the first matching flag is looked at, because of the break below;
                        // it is removed only when SYS_ROOT exists and resolves to an empty value,
                        // otherwise it stays.
                        if (flags[i].equals("--sysroot=$(SYS_ROOT)")) { //$NON-NLS-1$
                                // The tool's parent is mapped to its configuration; for any other
                                // parent type cfg stays null and the flag is kept.
                                IBuildObject me = tool.getParent();
                                IConfiguration cfg = null;
                                if (me instanceof IConfiguration) {
                                        cfg = (IConfiguration) me;
                                } else if (me instanceof IToolChain) {
                                        cfg = ((IToolChain) me).getParent();
                                } else if (me instanceof IResourceConfiguration) {
                                        cfg = ((IResourceConfiguration) me).getParent();
                                }
                                if (cfg != null) {
                                        IEnvironmentVariable sysRootVar = ManagedBuildManager.getEnvironmentVariableProvider().getVariable("SYS_ROOT", cfg, true); //$NON-NLS-1$
                                        if (sysRootVar != null) {
                                                String sysRoot = sysRootVar.getValue();
                                                if (sysRoot.length() == 0) {
                                                        // Copies every flag except index i, e.g. [-O2,
                                                        // --sysroot=$(SYS_ROOT), -g] with i=1 gives [-O2,
                                                        // -g].
                                                        String[] f = new String[flags.length - 1];
                                                        for (int j = 0; j < flags.length; j++) {
                                                                if (j < i) {
                                                                        f[j] = flags[j];
                                                                } else if (j > i) {
                                                                        f[j - 1] = flags[j];
                                                                }
                                                        }
                                                        flags = f;
                                                }
                                        }
                                }
                                break;
                        }
                }

                String command = tool.getToolCommand();
                try {
                        // Resolves macros in the command into makefile syntax; if the result is
                        // blank or resolution throws, the raw tool command is kept.
                        String resolvedCmd = ManagedBuildManager.getBuildMacroProvider().
                                                                                        resolveValueToMakefileFormat(command, EMPTY_STRING, " ", //$NON-NLS-1$
                                                                                                        IBuildMacroProvider.CONTEXT_FILE,
                                                                                                        new FileContextData(null, null, null, tool));
                        resolvedCmd = resolvedCmd.trim();
                        if (resolvedCmd.length() > 0) {
                                command = resolvedCmd;
                        }
                } catch (BuildMacroException e) {
                }

                String[] cmdInputs = inputs.toArray(new String[inputs.size()]);
                IManagedCommandLineGenerator cmdLGen = tool.getCommandLineGenerator();
                // The tool's generator builds the command line from the command, the filtered
                // flags, the output flag, the joined outputs, the inputs and the tool's pattern.
                IManagedCommandLineInfo cmdLInfo =
                                cmdLGen.generateCommandLineInfo(
                                                tool, command, flags, outflag, outputPrefix,
                                                primaryOutputs, cmdInputs, tool.getCommandLinePattern());

                String buildCmd = null;
                // When the generator gives no info, the flags are read again as one string, so the
                // sysroot filtering above has no effect here; e.g. command gcc, flags -c, outflag
                // -o and outputs a.o give "gcc -c -o a.o $<".
                if (cmdLInfo == null) {
                        String cmdFlags;
                        try {
                                cmdFlags = tool.getToolCommandFlagsString(null, null);
                        } catch (BuildException e) {
                                cmdFlags = EMPTY_STRING;
                        }
                        buildCmd = command + " " + cmdFlags + " " + outflag + " " + outputPrefix + primaryOutputs + " " + "$<";
                } else {
                        buildCmd = cmdLInfo.getCommandLine();
                }

                try {
                        // A second resolution pass over the whole command line, with the same
                        // fallback to the unresolved text.
                        String resolvedCmd = ManagedBuildManager.getBuildMacroProvider().
                                                                                        resolveValueToMakefileFormat(buildCmd, EMPTY_STRING, " ", //$NON-NLS-1$
                                                                                                        IBuildMacroProvider.CONTEXT_FILE,
                                                                                                        new FileContextData(null, null, null, tool));
                        resolvedCmd = resolvedCmd.trim();
                        if (resolvedCmd.length() > 0) {
                                buildCmd = resolvedCmd;
                        }
                } catch (BuildMacroException e) {
                }

                buffer.append("\t" + buildCmd);

                buffer.append(NEWLINE);
                // Target tools print the finish-build message and other tools print the
                // finish-file message, each followed by $@.
                buffer.append("\t@" + escapedEcho((bTargetTool ? MESSAGE_FINISH_BUILD : MESSAGE_FINISH_FILE) + " " + "$@")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                buffer.append("\t@" + ECHO_BLANK_LINE); //$NON-NLS-1$

                // The post-build call ends with a blank line; otherwise a single newline ends the
                // rule.
                if (bEmitPostBuildStepCall) {
                        buffer.append("\t$(MAKE) --no-print-directory " + POSTBUILD + NEWLINE + NEWLINE); //$NON-NLS-1$
                } else {
                        buffer.append(NEWLINE);
                }
        }
        // Runs even when the rule above was a duplicate. Each secondary output or extra target
        // depends on the first primary output plus the dependencies, e.g. "a.map: a.o x.c y.h",
        // and identical lines are written only once.
        if (enumeratedSecondaryOutputs.size() > 0 || additionalTargets.size() > 0) {
                // Emit the dependency line for the secondary outputs
                String primaryOutput = enumeratedPrimaryOutputs.get(0);

                Vector<String> addlOutputs = new Vector<String>();
                addlOutputs.addAll(enumeratedSecondaryOutputs);
                addlOutputs.addAll(additionalTargets);

                for (int i = 0; i < addlOutputs.size(); i++) {
                        String output = addlOutputs.get(i);
                        String depLine =
                                        output + ":" + " " + primaryOutput + " " + calculatedDependencies
                                                        + NEWLINE;
                        if (!getDepLineList().contains(depLine)) {
                                getDepLineList().add(depLine);
                                buffer.append(depLine);
                        }
                }
                buffer.append(NEWLINE);
        }
        return true;
    }

}
