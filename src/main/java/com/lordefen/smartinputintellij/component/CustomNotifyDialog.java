/*
 * Shows a dialog titled Smart Input with a message label, an optional link button to a URL, and a
 * single acknowledge button that closes it as OK. The constructor stores message and url before
 * calling init(), because DialogWrapper's init() builds the center panel, and that panel reads
 * both fields.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.lordefen.smartinputintellij.util.LinkButtons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomNotifyDialog extends DialogWrapper {
    private final String message;
         private final String url;

         public CustomNotifyDialog(@Nullable Project project, String message, String url) {
           super(project, true);
           this.message = message;
           this.url = url;

           setTitle("Smart Input");
           init();
         }

         @Override
         protected @Nullable JComponent createCenterPanel() {
           JPanel centerPanel = new JPanel(new BorderLayout());
           // The panel asks for a fixed 300 by 70 px, with the message in the center and the link,
           // when present, on the east side.
           centerPanel.setPreferredSize(new Dimension(300, 70));
           JLabel informationLabel = new JLabel(message);
           informationLabel.setFont(new Font(null, Font.PLAIN, 14));
           centerPanel.add(informationLabel, BorderLayout.CENTER);
           // A null, empty or whitespace-only url leaves out the link button, so the label alone
           // fills the panel.
           if (StringUtils.isNotBlank(url)) {
             JButton rightUpButton = LinkButtons.createLinkButton("点击查看详情", url);
             rightUpButton.setFont(new Font(null, Font.PLAIN, 14));
             centerPanel.add(rightUpButton, BorderLayout.EAST);
           }
           return centerPanel;
         }

         @Override
         public Action @NotNull [] createActions() {
           // Replaces DialogWrapper's default OK and Cancel pair with this one button.
           return new Action[]{new AcknowledgeAction()};
         }

         protected class AcknowledgeAction extends DialogWrapperAction {
           protected AcknowledgeAction() {
             super("我知道了");
           }

           @Override
           protected void doAction(ActionEvent e) {
             // doOKAction closes the dialog with the OK exit code.
             doOKAction();
           }
         }
}
