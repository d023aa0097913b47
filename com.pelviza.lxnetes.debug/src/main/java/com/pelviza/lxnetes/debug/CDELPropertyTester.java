/*
 * Answers workbench property tests. "isExecutable" holds for a receiver that adapts to a resource
 * whose C model element is a little-endian ARM binary. "isDELProject" holds for a project that has
 * the Lx managed nature or, failing that, the Lx nature. Any other property name gives false.
 */
package com.pelviza.lxnetes.debug;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Class to test C/DEL project and Lx executable binaries.
 */
public class CDELPropertyTester extends PropertyTester {

  @Override                                                                               
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if ("isExecutable".equals(property)) //$NON-NLS-1$
    {
      return isExecutable(receiver);
    }
    else if ("isDELProject".equals(property)) //$NON-NLS-1$
    {
      return isDELProject(receiver);
    }
    else
    {
      return false;
    }
  }
  
  private boolean isExecutable(Object receiver) {
    ICElement celement = null;
    if (receiver instanceof IAdaptable) {
      // A receiver that is not adaptable, or has no resource adapter, leaves celement null, so the
      // result is false.
      IResource res = ((IAdaptable)receiver).getAdapter(IResource.class);
      if (res != null) {
        celement = CoreModel.getDefault().create(res);        
      }
    }
    boolean isBinary = celement != null && celement instanceof IBinary;
    if (isBinary) {
      // The CPU name must equal "arm" exactly and is case sensitive, so a big-endian ARM binary or
      // any other CPU gives false.
      if (celement != null && ((IBinary)celement).isLittleEndian() &&
          ((IBinary)celement).getCPU().equals("arm")) { //$NON-NLS-1$
        return true;
      }
      else { 
        return false;
      }
    }
    else {
      return isBinary;
      
    }
  }
  
  private boolean isDELProject(Object receiver) {
    if (receiver instanceof IProject) {
      // A plain IProject must also have the C nature before either Lx nature is checked.
      boolean isCProject = CoreModel.hasCNature((IProject)receiver);
      if (isCProject) {
        if (!LxnetesManagedbuildPlugin.hasLxManagedNature((IProject)receiver)){
          return LxnetesBuildPlugin.hasLxNature((IProject)receiver);                    
        }
        else 
          return true;
      }
      else 
        return false;
    }
    else if (receiver instanceof ICProject) {
      // An ICProject skips the C nature check and tests only the natures of its underlying
      // project.
      if (!LxnetesManagedbuildPlugin.hasLxManagedNature(((ICProject)receiver).getProject())){
        return LxnetesBuildPlugin.hasLxNature(((ICProject)receiver).getProject());
      }
      else 
        return true;
    }
    else
      return false;
  }

}
