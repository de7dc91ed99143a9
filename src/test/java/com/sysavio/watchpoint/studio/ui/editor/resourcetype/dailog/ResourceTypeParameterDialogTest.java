package com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The parameter dialog as the resource type editor sets it up: OK is refused while the name is
 * blank or another parameter's, or the value blank; an accepted name is trimmed, the value kept.
 */
public class ResourceTypeParameterDialogTest {

	private Shell shell;
	private ResourceTypeParameterDialog dialog;

	@Before
	public void openDialog() {
		shell = new Shell(Display.getDefault());
		dialog = new ResourceTypeParameterDialog(shell, "org.jbpm.gd.jpdl", "timeout", "10");
		dialog.setParameterNameValidator(new ResourceTypeParameterNameValidator(Arrays.asList("timeout", "retries"), "timeout"));
		dialog.setParameterValueValidator(new ResourceTypeParameterValueValidator());
		dialog.create();
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void okIsRefusedForAnotherParametersNameOrABlankValue() {
		dialog.nameText.setText("retries");
		dialog.okPressed();
		assertNull(dialog.getParameterName());

		dialog.nameText.setText(" ");
		dialog.okPressed();
		assertNull(dialog.getParameterName());

		dialog.nameText.setText("delay");
		dialog.valueText.setText("  ");
		dialog.okPressed();
		assertNull(dialog.getParameterName());
	}

	@Test
	public void okKeepsTheTrimmedNameAndTheValueAsTyped() {
		dialog.nameText.setText(" timeout ");
		dialog.valueText.setText(" 20 ");
		dialog.okPressed();

		assertEquals("timeout", dialog.getParameterName());
		assertEquals(" 20 ", dialog.getParameterValue());
	}
}
