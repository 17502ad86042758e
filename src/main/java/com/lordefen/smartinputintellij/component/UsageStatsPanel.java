/*
 * Builds a tool-window panel that shows how many automatic input-method switches were made today
 * and in total, with link-style buttons below. One button opens the purchase page when the license
 * has lapsed, and another opens the official website. Every component is placed with absolute
 * bounds on a null-layout panel. Each statistic row registers a ChangeCounter listener, so its
 * number is re-read and its value and unit labels are moved whenever the counter fires.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.ui.JBColor;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.service.RemoteApi;
import com.lordefen.smartinputintellij.service.RemoteApiImpl;
import com.lordefen.smartinputintellij.util.ChangeCounter;
import com.lordefen.smartinputintellij.util.ServerUrlBuilder;
import com.lordefen.smartinputintellij.util.StringHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UsageStatsPanel extends SimpleToolWindowPanel implements Disposable {

    private final static int rowHeight = 20;
    private final static RemoteApi remoteApi = RemoteApiImpl.INSTANCE;

    public UsageStatsPanel(Project project) {
        // Creates a horizontal, borderless tool window panel.
        super(false, true);
        // Components are centred on the screen width, not the panel width. On a 1920-pixel screen
        // the stat rows start at x = 960 - 140 = 820.
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int topLocation = 30;
        JPanel jPanel = new JPanel();
        // With a null layout, each child is only visible once it gets explicit bounds.
        jPanel.setLayout(null);
        // 使用期限已到时显示激活插件的链接
        if (!UserState.userState().licenseInfo.isEffective() && !StringHelper.isBlank(UserState.userState().licenseInfo.getUuid())) {
            // This button is added only when the license is not effective and a non-blank uuid
            // exists. An expired license with a blank uuid shows nothing here.
            JButton buttonMenu = new JButton("SmartInput使用期限已到，无法为您自动切换输入法，点击链接激活插件。");
            buttonMenu.setBounds(dimension.width/2 - 250, topLocation, 570, rowHeight);
            buttonMenu.setFont(new Font(null, Font.PLAIN, 15));
            buttonMenu.setForeground(new JBColor(new Color(107, 154, 249), new Color(107, 154, 249)));
            // A transparent, borderless button with blue text so it renders like a hyperlink.
            buttonMenu.setOpaque(false);
            buttonMenu.setContentAreaFilled(false);
            buttonMenu.setBorderPainted(false);
            // The purchase URL is built at click time, not when the panel is created.
            buttonMenu.addActionListener(e-> BrowserUtil.browse(ServerUrlBuilder.buildPurchaseUrl()));
            jPanel.add(buttonMenu);
            // The stat rows move 50 px further down only when the license button was added.
            topLocation += 50;
        }
        // 切换数据统计
        int offset = dimension.width/2 - 140;
        // Today's count is passed as a supplier so the listener in addStatRow can re-read it after
        // every change.
        addStatRow(jPanel, offset, topLocation, "今日已为您自动切换输入法", () -> String.valueOf(UserState.userState().todayLanguageChangeTimes), "次");
        topLocation += 40;
        addStatRow(jPanel, offset, topLocation, "累计共为您自动切换输入法", this::getTotalSwitchTimes, "次");
        // 官网链接
        topLocation += 50;
        JButton buttonMenu = new JButton("点击查看更多特性说明，关注微信公众号”开发效率“，获取更多提升开发效率的方法");
        buttonMenu.setBounds(dimension.width/2 - 280, topLocation, 560, rowHeight);
        buttonMenu.setFont(new Font(null, Font.PLAIN, 15));
        buttonMenu.setForeground(new JBColor(new Color(107, 154, 249), new Color(107, 154, 249)));
        buttonMenu.setOpaque(false);
        buttonMenu.setContentAreaFilled(false);
        buttonMenu.setBorderPainted(false);
        // The website URL is read from the remote config at click time, so a later config refresh
        // is picked up.
        buttonMenu.addActionListener(e-> BrowserUtil.browse(RemoteConfigState.remoteConfigState().config.getOfficialWebsiteUrl()));
        jPanel.add(buttonMenu);
        setContent(jPanel);
    }

    /**
     * Lays out text, bold value and unit labels from left to right. Widths are estimated as
     * character count times a per-character pixel size: a 12-character text at size 16 is 192 px
     * wide, so the value starts at offset + 200.
     */
    private void addStatRow(JPanel jPanel, int offset, int topLocation, String text, Supplier<String> dynamicValueSupplier, String valueType) {
        int fontSize = 16;
        JLabel label = new JLabel(text);
        label.setBounds(offset, topLocation, label.getText().length() * fontSize, rowHeight);
        label.setFont(new Font(null, Font.PLAIN, fontSize));
        JLabel labelChange = new JLabel(dynamicValueSupplier.get());
        labelChange.setBounds((int)label.getBounds().getX() + (int)label.getBounds().getWidth() + 8, topLocation, labelChange.getText().length() * 14, rowHeight);
        labelChange.setFont(new Font(null, Font.BOLD, 18));
        JLabel timesLabel = new JLabel(valueType);
        timesLabel.setBounds((int)labelChange.getBounds().getX() + (int)labelChange.getBounds().getWidth() + 5, topLocation, timesLabel.getText().length() * fontSize, rowHeight);
        timesLabel.setFont(new Font(null, Font.PLAIN, fontSize));
        // Updates are posted with invokeLater because Swing components must be changed on the UI
        // thread. The value label is resized and the unit label is moved after it because the
        // number's digit count can change.
        ChangeCounter.addListener(o -> ApplicationManager.getApplication().invokeLater(() -> {
            labelChange.setText(dynamicValueSupplier.get());
            labelChange.setBounds((int)label.getBounds().getX() + (int)label.getBounds().getWidth() + 8, topLocation, labelChange.getText().length() * (fontSize - 4), rowHeight);
            timesLabel.setBounds((int)labelChange.getBounds().getX() + (int)labelChange.getBounds().getWidth() + 5, topLocation, timesLabel.getText().length() * fontSize, rowHeight);
        }));
        jPanel.add(label);
        jPanel.add(labelChange);
        jPanel.add(timesLabel);
    }

    /**
     * Adds the stored cumulative count to today's count, so 100 and 5 give "105".
     */
    private String getTotalSwitchTimes() {
        return String.valueOf(UserState.userState().languageChangeCumulativeTimes + UserState.userState().todayLanguageChangeTimes);
    }

    public void dispose() {
    }

}
