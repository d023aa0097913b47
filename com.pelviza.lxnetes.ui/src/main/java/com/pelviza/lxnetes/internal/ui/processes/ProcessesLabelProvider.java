package com.pelviza.lxnetes.internal.ui.processes;

import com.pelviza.lxnetes.internal.ui.RemoteProcess;
import com.pelviza.lxnetes.ui.LxnetesUIImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider to show processes on a table viewer.
 *
 */
public class ProcessesLabelProvider extends LabelProvider implements ITableLabelProvider {

	
	/**
	 * Gets the corresponding icon depending whether the element is checked or not.
	 * 
	 * @param checked whether the element is checked or not
	 * @return	checked image if is checked and unchecked image in other case
	 */
	private Image getImage(boolean checked) {
		if (checked)
			return LxnetesUIImages.getImage("IMG_OBJ_CHECKED");
		else
			return LxnetesUIImages.getImage("IMG_OBJ_UNCHECKED");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		
		// Only column 0, the checkbox column, has an image, and it reflects the selected state.
		if (element instanceof RemoteProcess) {
			boolean checked = false;
			
			switch (columnIndex) {
			case 0:
				checked = ((RemoteProcess) element).isSelected();
				return getImage(checked);

			default:
				return null;
			}
		}	
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		String result = "";
		
		if (element instanceof RemoteProcess) {
			RemoteProcess p = (RemoteProcess) element;
			
			switch (columnIndex) {
			// Column 0 shows no text, only the checkbox image.
			case 0:
				break;

			case 1:
				result = p.getProcess();
				break;
				
			case 2:
				result = p.getPID();
				break;
				
			case 3:
				result = p.getUid();
				break;
				
			case 4:
				result = p.getVmSize();
				break;
				
			case 5:
				result = p.getStatus();
				break;
				
			case 6:
				result = p.getSignal();
				break;

			default:
				// Case numbers follow the column order in TableViewerProcesses; any index past 6
				// shows a placeholder text.
				return "unknow " + columnIndex;
			}
			return result;
			
		} else {
			// Non-process elements get null rather than the empty string.
			return null;
		}		
	}
}
