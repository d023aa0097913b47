/*
 * Register table viewer that supplies a hex-only text editor, a file cell editor, and a bit-field
 * details dialog placed relative to a given width and height. The text editor's verify listener
 * checks every edit before it reaches the control.
 */
package com.pelviza.lxnetes.internal.ui.registers;

import com.pelviza.lxnetes.ui.dialogs.RegisterDetailsDialog;
import com.pelviza.workbench.core.registers.configuration.Register;
import com.pelviza.workbench.core.registers.configuration.RegisterGroup;
import com.pelviza.workbench.ui.registers.AbstractRegisterTextCellEditor;
import com.pelviza.workbench.ui.registers.AbstractTableViewerRegisters;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;

public class TableViewerRegisters extends AbstractTableViewerRegisters {
	
	public TableViewerRegisters(Composite parent, int mode, IMemento memento) {
		super(parent, mode, memento);
	}
	
	public AbstractRegisterTextCellEditor createRegisterTextCellEditor(Table table) {
		final RegisterTextCellEditor textEditor = new RegisterTextCellEditor(table);
		// Input is capped at 2 * len characters, which is 8 here.
		int len = 4;
        ((Text) textEditor.getControl()).setTextLimit(2*len);
        ((Text) textEditor.getControl()).addVerifyListener(
    		new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    // Upper-casing the inserted text first lets lowercase hex digits through, and
                    // they appear in upper case.
                    e.text = e.text.toUpperCase();
                    boolean doit = true;
                    // One non-hex character rejects the whole insertion; a deletion carries empty
                    // text, skips the loop and is allowed.
                    for (int j = 0; j < e.text.length(); j++) {
                        if ("0123456789ABCDEF".indexOf(e.text.charAt(j)) == -1) {
                            doit = false;
                            break;
                        }
                    }
                    e.doit = doit;
                }
            }
        );
        return textEditor;
	}
	
	public CellEditor getFileCellEditor(Table table, AbstractTableViewerRegisters registerTableViewer) {
		// The viewer argument is not used; this instance is passed instead.
		return new FileCellEditor(table, this);
	}
	
	@Override
	public int showDetailsDialog(int width, int height, Register reg) {
		Shell dialogParent = new Shell();
		try {
		RegisterDetailsDialog detailsDialog = new RegisterDetailsDialog(dialogParent, "Register bit fields", reg.getMnemonic() + " - " + reg.getName(), ((RegisterGroup) reg.getParent()).getName(), 0, reg);
		// The position takes 65% of width and 15% of height, so 1000 by 800 gives 650 and 120; the
		// size matches FileCellEditor.
		detailsDialog.setSize(65*width/100, 15*height/100, 835, 200+97*reg.getLength());
		return detailsDialog.open();		
		} finally {
			dialogParent.dispose();
		}
	}
}
