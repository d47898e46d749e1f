package io.midemex.idea.plugin.asset.ui;

import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.roots.IconActionComponent;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.ImageContainerPane;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.merge.Asset;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;

import org.intellij.images.ui.ImageComponent;

public class AssetInfoForm extends DisposableForm {
    public static final int IMAGE_SIZE = UIUtils.sysScale(94);
    private static final Dimension EMPTY_IMAGE_SIZE = new Dimension(0, 0);
    private static final Dimension NONEMPTY_IMAGE_SIZE = UIUtils.sysScale(100, 100);
    private JPanel imagePanel;

    private JTextField nameLabel;
    private JTextPane dpiLabel;
    private IconActionComponent editButton;
    private ImageComponent imageComp;
    private JPanel mainPanel;
    private Border lineBorder;
    private Border emptyBorder;
    private boolean valid = true;

    public AssetInfoForm() {
        $$$setupUI$$$();

        Dimension mainPanelDim = UIUtils.sysScale(250, 110);
        mainPanel.setPreferredSize(mainPanelDim);
        mainPanel.setMinimumSize(mainPanelDim);
        mainPanel.setMaximumSize(mainPanelDim);

        imageComp = new ImageComponent();
        imageComp.setTransparencyChessboardVisible(true);
        imagePanel.add(new ImageContainerPane(imageComp, ImageContainerPane.Location.CENTER, true), BorderLayout.CENTER);
        imagePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                imageClicked();
            }
        });
        emptyBorder = BorderFactory.createEmptyBorder();
        lineBorder = BorderFactory.createLineBorder(Theme.COLOR_CARD_BORDER);

        dpiLabel.setBackground(null);

        nameLabel.setBackground(null);
        nameLabel.setBorder(emptyBorder);
        nameLabel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                mainPanel.requestFocus();
            }
        });

        nameLabel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent focusEvent) {
                nameLabel.setEditable(false);
                nameLabel.setBorder(emptyBorder);
            }
        });
    }

    public void imageClicked() {
    }

    public void setup(Asset asset, BufferedImage image, boolean isAndroidAsset, boolean isValid) {
        if (asset == null) {
            return;
        }
        this.valid = isValid;
        setImage(image);
        StringBuilder builder = new StringBuilder();
        for (Scale scale : Scale.values()) {
            if (asset.getImage(scale) != null) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }

                builder.append(scale.getName().toLowerCase());
            }
        }
        if (asset.getVectorImage() != null) {
            builder.append('\n').append(isAndroidAsset ? "XML" : "SVG");
        }
        dpiLabel.setText(builder.toString());
        nameLabel.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent event) {
                try {
                    String text = event.getDocument().getText(0, event.getDocument().getLength());
                    if (valid && text.matches("[a-z0-9_]+(\\.9)?")) {
                        nameLabel.setForeground(Theme.getTextPrimaryColor());
                    } else {
                        nameLabel.setForeground(Theme.COLOR_TEXT_ERROR);
                    }
                } catch (Exception e) {
                    nameLabel.setForeground(Theme.COLOR_TEXT_ERROR);
                }
            }
        });
        nameLabel.setText(asset.getAlias());
    }

    public void setImage(BufferedImage image) {
        imageComp.getDocument().setValue(image);
        if (image == null) {
            imagePanel.setMinimumSize(EMPTY_IMAGE_SIZE);
            imagePanel.setPreferredSize(EMPTY_IMAGE_SIZE);
            imagePanel.setMaximumSize(EMPTY_IMAGE_SIZE);
            imageComp.setCanvasSize(0, 0);
        } else {
            imagePanel.setMinimumSize(NONEMPTY_IMAGE_SIZE);
            imagePanel.setPreferredSize(NONEMPTY_IMAGE_SIZE);
            imagePanel.setMaximumSize(NONEMPTY_IMAGE_SIZE);
            imageComp.setCanvasSize(image.getWidth(), image.getHeight());
        }
    }

    public void addActionListener(ActionListener listener) {
        nameLabel.addActionListener(listener);
    }

    public String getName() {
        return nameLabel.getText();
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    private void createUIComponents() {
        editButton = new IconActionComponent(MidemexIcons.ASSET_EDIT, MidemexIcons.ASSET_EDIT, "Edit", new Runnable() {
            @Override
            public void run() {
                if (nameLabel.isEditable()) {
                    nameLabel.setEditable(false);
                    nameLabel.setBorder(emptyBorder);
                    nameLabel.postActionEvent();
                } else {
                    nameLabel.setEditable(true);
                    nameLabel.setBorder(lineBorder);
                    nameLabel.requestFocus();
                }
            }
        });
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, 0, 0, null, null));
        imagePanel = new JPanel();
        imagePanel.setLayout(new BorderLayout(0, 0));
        imagePanel.setPreferredSize(new Dimension(100, 100));
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(0, 0, 0, 5);
        mainPanel.add(imagePanel, gbc);
        nameLabel = new JTextField();
        nameLabel.setEditable(false);
        nameLabel.setText("Asset name");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(nameLabel, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        mainPanel.add(editButton, gbc);
        dpiLabel = new JTextPane();
        dpiLabel.setEditable(false);
        final Font dpiLabelFont = UIManager.getFont("Label.font");
        if (dpiLabelFont != null) dpiLabel.setFont(dpiLabelFont);
        dpiLabel.setMargin(new Insets(5, 0, 0, 0));
        dpiLabel.setText("ldpi, mdpi, xdpi");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 0, 0, 0);
        mainPanel.add(dpiLabel, gbc);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
