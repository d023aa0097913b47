package com.pelviza.addp.gui.components;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

/**
 * Adapts a MouseListener to automatically underline any button that it surrounds
 */
public class MouseButtonAdapter extends MouseAdapter {

    private Component comp;

    /**
     * Creates a new MouseButtonAdapter to surround the given component
     * @param comp  The component to underline when hovered over
     */
    public MouseButtonAdapter(Component comp){
        this.comp = comp;
    }

    @Override
    public void mouseEntered(MouseEvent evt){
        // Only enabled buttons are underlined, so disabled ones do not look clickable.
        if(comp.isEnabled()){
            // Font is immutable, so a new Font is built from the modified attribute map.
            Map att = comp.getFont().getAttributes();
            att.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            comp.setFont(new Font(att));
        }
    }

    @Override
    public void mouseExited(MouseEvent evt){
        // -1 turns the underline off. This runs even when the button is disabled, so an underline
        // added before disabling is still removed.
        Map att = comp.getFont().getAttributes();
        att.put(TextAttribute.UNDERLINE, -1);
        comp.setFont(new Font(att));
    }
}
