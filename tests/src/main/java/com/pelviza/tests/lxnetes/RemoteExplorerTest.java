package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.ui.views.RemoteExplorer;
import com.pelviza.lxnetes.ui.views.actions.ImportAction;
import com.pelviza.tests.UI;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Remote Explorer on the target stand-in: a folder of the board's (files/ in the board's own
 * folder) holding a.txt ("hello") and sub/, browsed and changed through the view and its menu.
 */
public class RemoteExplorerTest {

	private Board board;
	private File files;
	private RemoteExplorer view;

	@Before
	public void openOnTheBoard() throws Exception {
		board = new Board();
		files = new File(board.folder, "files"); //$NON-NLS-1$
		new File(files, "sub").mkdirs(); //$NON-NLS-1$
		Files.writeString(new File(files, "a.txt").toPath(), "hello"); //$NON-NLS-1$ //$NON-NLS-2$
		view = UI.get(() -> (RemoteExplorer) page().showView(RemoteExplorer.REMOTE_EXPLORER_VIEW_ID));
	}

	@After
	public void close() throws Exception {
		UI.run(() -> page().closeAllEditors(false));
		UI.run(() -> page().hideView(view));
		board.stop();
	}

	@Test
	public void listsTheRootAndAFoldersChildrenWithSizesAndPermissions() throws Exception {
		assertTrue(UI.get(() -> names(view.getTree().getTree().getItem(0).getItems())).contains("tmp")); //$NON-NLS-1$
		UI.run(() -> {
			ActionContributionItem show = (ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().find("showTable"); //$NON-NLS-1$
			show.getAction().setChecked(true);
			show.getAction().run();
		});
		select(files.getPath());
		Table table = view.getTable().getTable();
		List<String> rows = UI.get(() -> {
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < table.getItemCount(); i++)
				texts.add(table.getItem(i).getText(0) + " " + table.getItem(i).getText(1) + " " + table.getItem(i).getText(2)); //$NON-NLS-1$ //$NON-NLS-2$
			return texts;
		});
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), rows.get(0).matches("sub \\d+ drwxr-xr-x")); //$NON-NLS-1$
		assertEquals("a.txt 5 -rw-r--r--", rows.get(1)); //$NON-NLS-1$
		// a double-click on a link right under "/" (bin -> usr/bin) shows it
		select("/"); //$NON-NLS-1$
		UI.run(() -> {
			table.setSelection(names(table.getItems()).indexOf("bin")); //$NON-NLS-1$
			table.notifyListeners(SWT.DefaultSelection, new Event());
		});
		assertEquals("/bin", UI.get(() -> ((RemoteFile) view.getTable().getInput()).getPath())); //$NON-NLS-1$
	}

	@Test
	public void newFolderAndDeleteChangeTheTargetsFiles() throws Exception {
		select(files.getPath());
		choose("New Folder..."); //$NON-NLS-1$
		Shell dialog = Screens.shell("Remote Explorer"); //$NON-NLS-1$
		UI.run(() -> {
			Screens.all(dialog, Text.class).get(0).setText("new"); //$NON-NLS-1$
			Screens.press(dialog, "OK"); //$NON-NLS-1$
		});
		Screens.waitFor(() -> new File(files, "new").isDirectory() ? true : null); //$NON-NLS-1$
		finished("Create new directory"); //$NON-NLS-1$

		select(files.getPath() + "/a.txt"); //$NON-NLS-1$
		choose("Delete"); //$NON-NLS-1$
		Screens.answer("Remote Explorer", "Yes"); //$NON-NLS-1$ //$NON-NLS-2$
		Screens.waitFor(() -> new File(files, "a.txt").exists() ? null : true); //$NON-NLS-1$
		finished("Delete remote resource"); //$NON-NLS-1$
	}

	/** Waits until the job of this name, which ends with reloading the view, has finished. */
	private static void finished(String job) throws InterruptedException {
		Screens.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).anyMatch(each -> each.getName().equals(job)) ? null : true);
	}

	@Test
	public void transfersGoToTheHostAndToTheTarget() throws Exception {
		File host = Files.createTempDirectory("host").toFile(); //$NON-NLS-1$
		Transfers transfers = new Transfers();
		transfers.setActivePart(null, view);
		assertTrue(transfers.toHost(files.getPath(), host.getPath(), "a.txt")); //$NON-NLS-1$
		assertEquals("hello", Files.readString(new File(host, "a.txt").toPath())); //$NON-NLS-1$ //$NON-NLS-2$

		Files.writeString(new File(host, "b.txt").toPath(), "world"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(transfers.toTarget(new File(host, "b.txt").getPath(), files.getPath() + "/sub/", "b.txt")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("world", Files.readString(new File(files, "sub/b.txt").toPath())); //$NON-NLS-1$ //$NON-NLS-2$
		new File(host, "a.txt").delete(); //$NON-NLS-1$
		new File(host, "b.txt").delete(); //$NON-NLS-1$
		host.delete();
	}

	@Test
	public void viewFileOpensTheFilesTextInAnEditorAndIsOnlyOfferedForFiles() throws Exception {
		select(files.getPath() + "/sub"); //$NON-NLS-1$
		assertFalse(UI.get(() -> menu()).contains("View File")); //$NON-NLS-1$
		select(files.getPath() + "/a.txt"); //$NON-NLS-1$
		choose("View File"); //$NON-NLS-1$
		Screens.waitFor(() -> page().getActiveEditor() != null && page().getActiveEditor().getTitle().equals("a.txt") ? true : null); //$NON-NLS-1$
		assertTrue(UI.get(() -> Screens.all(page().getWorkbenchWindow().getShell(), StyledText.class).stream()
				.anyMatch(text -> text.getText().equals("hello")))); //$NON-NLS-1$
	}

	@Test
	public void followsTheCurrentTarget() throws Exception {
		IRemoteConfiguration other = TargetConfigurations.create("other board", copy -> { //$NON-NLS-1$
			copy.setAttribute(TargetConfigurations.PREFIX + "IP_ADDRESS", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
			copy.setAttribute(TargetConfigurations.PREFIX + "TELNET_PORT", board.port); //$NON-NLS-1$
		});
		try {
			UI.run(() -> board.manager.setCurrentRemoteConfiguration(other));
			assertEquals(other.getName() + "@127.0.0.1", UI.get(() -> view.getContentDescription())); //$NON-NLS-1$
		} finally {
			UI.run(() -> board.manager.setCurrentRemoteConfiguration(board.configuration));
			board.manager.deleteRemoteConfiguration(other);
		}
	}

	/** Expands the tree down to the absolute path and selects it there, as a click does. */
	private void select(String path) {
		UI.run(() -> {
			TreeViewer tree = view.getTree();
			TreeItem item = tree.getTree().getItem(0);
			for (String name : path.substring(1).split("/")) { //$NON-NLS-1$
				if (name.isEmpty())
					continue;
				tree.setExpandedState(item.getData(), true);
				item = item.getItem(names(item.getItems()).indexOf(name));
			}
			tree.setSelection(new StructuredSelection(item.getData()), true);
		});
	}

	/** The labels of the tree's context menu for its selection (UI thread). */
	private List<String> menu() {
		Menu menu = view.getTree().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		List<String> labels = new ArrayList<String>();
		for (MenuItem item : menu.getItems())
			labels.add(item.getText().replace("&", "")); //$NON-NLS-1$ //$NON-NLS-2$
		return labels;
	}

	/** Chooses the entry of the tree's context menu; it runs after this returns. */
	private void choose(String label) {
		int index = UI.get(() -> menu().indexOf(label));
		assertTrue(label, index >= 0);
		Display.getDefault().asyncExec(() -> view.getTree().getTree().getMenu().getItem(index).notifyListeners(SWT.Selection, new Event()));
	}

	private static List<String> names(org.eclipse.swt.widgets.Item[] items) {
		List<String> names = new ArrayList<String>();
		for (org.eclipse.swt.widgets.Item item : items)
			names.add(item.getText());
		return names;
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The transfers of Transfer to Host and Transfer to Target, without their folder dialogs. */
	private static class Transfers extends ImportAction {
		boolean toHost(String remotePath, String localPath, String name) {
			return copyFromRemoteToLocal(remotePath, localPath, name, 5, new NullProgressMonitor());
		}

		boolean toTarget(String localPath, String remotePath, String name) {
			return copyFromLocalToRemote(localPath, remotePath, name, new NullProgressMonitor());
		}
	}
}
