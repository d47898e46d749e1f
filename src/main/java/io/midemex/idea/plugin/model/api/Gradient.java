/*
 * Describes a gradient: its name and form, color stops, transparency stops, type, start and end
 * points, and radius. Only colors and type have setters, so the stops can be replaced and the type
 * switched after loading.
 */
package io.midemex.idea.plugin.model.api;

import java.util.List;

public class Gradient {

    private String name;
    private String gradientForm;
    private int interfaceIconFrameDimmed;
    /**
     * Has no default value, so both stop lists are null when absent.
     */
    private List<GradientColor> colors;
    private List<Transparency> transparency;
    private String type;
    private XY from;
    private XY to;
    private int radius;

    public String getName() {
        return name;
    }

    public String getGradientForm() {
        return gradientForm;
    }

    public int getInterfaceIconFrameDimmed() {
        return interfaceIconFrameDimmed;
    }

    public List<GradientColor> getColors() {
        return colors;
    }

    public void setColors(List<GradientColor> colors) {
        this.colors = colors;
    }

    public List<Transparency> getTransparency() {
        return transparency;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public XY getFrom() {
        return from;
    }

    public XY getTo() {
        return to;
    }

    public int getRadius() {
        return radius;
    }
}
