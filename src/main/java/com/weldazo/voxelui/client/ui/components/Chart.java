/*
 * Draws a bar or line chart inside a themed panel, reading its values from a supplier on every
 * render call so that data changes show up on the next frame. render first submits the container
 * panel through contributeRender, then shrinks the padded frame by a scaled inset into the plot
 * rectangle. Values are sanitized so that nulls and negatives become zero, then scaled against the
 * largest value. The chart is drawn as rectangle shape commands on UiRenderService while a scissor
 * on the plot rectangle is active. The fluent setters only replace fields, and measure uses the
 * fixed height plus padding.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderContributor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
import com.weldazo.voxelui.client.ui.render.UiShapeCommand;
import com.weldazo.voxelui.client.ui.render.UiShapeType;
import com.weldazo.voxelui.client.ui.style.StyleInspectable;
import com.weldazo.voxelui.client.ui.style.StyleOrigin;
import com.weldazo.voxelui.client.ui.style.StyleType;
import com.weldazo.voxelui.client.ui.style.StyleValue;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.theme.UiScale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Chart simple (barras o linea) sobre valores suministrados en listas.
 *
 * <p>El renderizado usa {@link GuiGraphics}.
 */
@ApiStatus(ApiStability.EXPERIMENTAL)
public class Chart extends UINode implements StyleInspectable, UiRenderContributor {

    /** Modo de renderizado del chart. */
    public enum Type {
        BAR,
        LINE
    }

    /**
     * Unscaled inset between the panel edge and the plot. resolvePlotBounds scales it with UiScale
     * and caps it at a quarter of the frame.
     */
    private static final int PLOT_INSET_X = 8;
    private static final int PLOT_INSET_Y = 8;

    /**
     * Queried once per render through getValues, so a supplier may return a different list each
     * frame.
     */
    private Supplier<List<Double>> valuesSupplier;
    private Type type;
    private int chartColor;
    private int backgroundColor;
    private int borderColor;

    /**
     * Height of the panel without padding. It defaults to 60, and height() keeps it at 24 or more.
     */
    private int fixedHeight;

    /**
     * Construye un chart vacío.
     */
    public Chart() {
        // An empty chart still draws its panel, because render returns before plotting when there
        // are no values.
        this(List.of());
    }

    /**
     * Construye un chart a partir de valores estáticos.
     *
     * @param values valores iniciales
     */
    public Chart(List<Double> values) {
        // The lambda returns the same list object each time, so later edits to that list appear on
        // the next render. A null list passes the null check here and getValues treats it as
        // empty.
        this(() -> values);
    }

    /**
     * Construye un chart con proveedor de valores y lectura continua.
     *
     * @param valuesSupplier proveedor de valores observables
     */
    public Chart(Supplier<List<Double>> valuesSupplier) {
        this.valuesSupplier = Objects.requireNonNull(valuesSupplier, "valuesSupplier");
        this.type = Chart.Type.BAR;
        this.chartColor = Theme.accentColor();
        this.backgroundColor = Theme.surfaceColor();
        this.borderColor = Theme.borderColor();
        this.fixedHeight = 60;
    }

    /**
     * Establece valores estáticos del chart; {@code null} equivale a lista vacía.
     *
     * @param values nuevos valores
     * @return esta instancia
     */
    public Chart values(List<Double> values) {
        // The null check runs inside the lambda on each call, so a null list yields an empty chart
        // rather than an exception.
        this.valuesSupplier = () -> values == null ? List.of() : values;
        return this;
    }

    /**
     * Define un proveedor de valores para forzar recomputación cada frame.
     *
     * @param valuesSupplier proveedor de valores
     * @return esta instancia
     */
    public Chart valuesSupplier(Supplier<List<Double>> valuesSupplier) {
        this.valuesSupplier = Objects.requireNonNull(valuesSupplier, "valuesSupplier");
        return this;
    }

    /**
     * Establece el tipo de chart.
     *
     * @param type nuevo tipo
     * @return esta instancia
     */
    public Chart type(Type type) {
        // A null type resets the chart to BAR instead of keeping the previous type.
        this.type = type == null ? Chart.Type.BAR : type;
        return this;
    }

    /**
     * Establece el color principal del chart.
     *
     * @param color color ARGB
     * @return esta instancia
     */
    public Chart color(int color) {
        this.chartColor = color;
        return this;
    }

    /**
     * Establece color de fondo del panel contenedor.
     *
     * @param backgroundColor color ARGB de fondo
     * @return esta instancia
     */
    public Chart backgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * {@inheritDoc}
     *
     * @param borderColor color de borde componente
     * @return esta instancia
     */
    @Override
    public Chart borderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    /**
     * Define la altura fija del gráfico.
     *
     * @param height altura en píxeles
     * @return esta instancia
     */
    public Chart height(int height) {
        // Heights below 24 are raised, so height(10) stores 24.
        this.fixedHeight = Math.max(24, height);
        return this;
    }

    public List<Double> getValues() {
        List<Double> values = valuesSupplier.get();
        // Returns an unmodifiable snapshot that keeps null entries for sanitizeValues. A null
        // result from the supplier counts as empty.
        return values == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(values));
    }

    public Type getType() {
        return type;
    }

    public int getChartColor() {
        return chartColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getFixedHeight() {
        return fixedHeight;
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
                new StyleValue("type", type.name(), type, StyleType.ENUM, StyleOrigin.component()),
                new StyleValue("color", "accent", chartColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("backgroundColor", "surface", backgroundColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("borderColor", "border", borderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("height", Integer.toString(fixedHeight), fixedHeight, StyleType.SIZE, StyleOrigin.component()));
    }

    /**
     * {@inheritDoc}
     *
     * @param availableWidth ancho disponible
     */
    @Override
    public void measure(int availableWidth) {
        // The width fills whatever is available after the margins, floored at 0. The height does
        // not depend on the width.
        measuredWidth = Math.max(0, availableWidth - marginLeft - marginRight);
        measuredHeight = fixedHeight + paddingTop + paddingBottom;
    }

    /**
     * {@inheritDoc}
     *
     * @param graphics contexto gráfico
     * @param mouseX posición X del cursor
     * @param mouseY posición Y del cursor
     * @param partialTick tick parcial
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }

        UiRenderService renderService = UiRenderService.getInstance();
        // The panel command is submitted before any bar or line command for this chart.
        contributeRender(renderService);

        int frameX = x + paddingLeft;
        int frameY = y + paddingTop;
        // The Math.max floors keep the frame from going negative when the padding exceeds the node
        // size.
        int frameWidth = Math.max(0, width - paddingLeft - paddingRight);
        int frameHeight = Math.max(0, height - paddingTop - paddingBottom);
        PlotBounds plotBounds = resolvePlotBounds(frameX, frameY, frameWidth, frameHeight);

        List<Double> values = sanitizeValues(getValues());
        // The plot needs at least 3 pixels in each direction. Otherwise only the panel is drawn.
        if (values.isEmpty() || plotBounds.width() <= 2 || plotBounds.height() <= 2) {
            return;
        }

        // Sanitized values are never negative, so the maximum is 0 only when every value is zero.
        // Replacing it with 1 avoids dividing by zero and gives zero-height bars.
        double maxValue = values.stream().mapToDouble(Double::doubleValue).max().orElse(1.0);
        if (maxValue <= 0) {
            maxValue = 1.0;
        }

        // The scissor takes end coordinates rather than a size, which is why x plus width and y
        // plus height are passed.
        graphics.enableScissor(
                plotBounds.x(),
                plotBounds.y(),
                plotBounds.x() + plotBounds.width(),
                plotBounds.y() + plotBounds.height());
        // The finally block disables the scissor even if a draw call throws, so later drawing is
        // not clipped to this plot.
        try {
            if (type == Type.LINE) {
                renderLineChart(renderService, plotBounds.x(), plotBounds.y(), plotBounds.width(), plotBounds.height(), values, maxValue);
            } else {
                renderBarChart(renderService, plotBounds.x(), plotBounds.y(), plotBounds.width(), plotBounds.height(), values, maxValue);
            }
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>Contribuye la shape contenedora del chart.
     */
    @Override
    public void contributeRender(UiRenderService renderService) {
        // Uses the same padded frame as render, but without the plot inset, so the panel covers
        // the whole frame.
        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;
        int drawWidth = Math.max(0, width - paddingLeft - paddingRight);
        int drawHeight = Math.max(0, height - paddingTop - paddingBottom);

        int fill = resolveRenderFillColor(backgroundColor);
        int stroke = resolveRenderBorderColor(borderColor);
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                resolveShaderVariant("default"),
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                drawX,
                drawY,
                drawWidth,
                drawHeight,
                fill,
                stroke,
                resolveRenderBorderThickness(1),
                resolveCornerStyle("rounded")));
    }

    private void renderBarChart(UiRenderService renderService, int x, int y, int width, int height, List<Double> values, double maxValue) {
        // The gap is the width divided by the larger of 12 and three times the count, with a
        // minimum of 1. For width 100 and 5 values the gap is 100/15 = 6 and the bar width is (100
        // - 4*6)/5 = 15. Bars then start at offsets 0, 21, 42, 63 and 84, and the last one ends at
        // 99.
        int gap = Math.max(1, width / Math.max(12, values.size() * 3));
        // With many values the 2-pixel minimum can push bars past the plot. The width clamp in the
        // command trims them at x + width - 1.
        int barWidth = Math.max(2, (width - gap * Math.max(0, values.size() - 1)) / values.size());
        int fill = resolveRenderFillColor(chartColor);

        for (int i = 0; i < values.size(); i++) {
            int barX = x + i * (barWidth + gap);
            // Values are scaled into height - 2 pixels above the baseline row y + height - 1. For
            // a plot height of 44 the maximum value gives barHeight 42 and barY = y + 1.
            int barHeight = (int) Math.round((values.get(i) / maxValue) * Math.max(1, height - 2));
            int barY = y + height - 1 - barHeight;
            // The command width is cut at x + width - 1 and drops to 0 for a bar starting beyond
            // it. The height runs from barY down to the baseline.
            renderService.render(new UiShapeCommand(
                    UiRenderPrimitive.PANEL_SHAPE,
                    currentLayer(renderService),
                    resolveShaderVariant("default"),
                    UiShapeType.RECTANGLE,
                    barX,
                    barY,
                    Math.max(0, Math.min(barX + barWidth, x + width - 1) - barX),
                    Math.max(0, y + height - 1 - barY),
                    fill,
                    0,
                    0,
                    "sharp"));
        }
    }

    private void renderLineChart(UiRenderService renderService, int x, int y, int width, int height, List<Double> values, double maxValue) {
        int fill = resolveRenderFillColor(chartColor);
        // A single value cannot form a line, so it becomes a 2x2 point at the left edge.
        if (values.size() == 1) {
            int pointY = y + height - 1 - (int) Math.round((values.get(0) / maxValue) * Math.max(1, height - 2));
            renderPixel(renderService, x, pointY, 2, 2, fill);
            return;
        }

        // The points are spread over width - 1, so the first sits at x and the last at x + width -
        // 1. For width 101 and 5 values, stepX is 25 and the points fall at offsets 0, 25, 50, 75
        // and 100.
        double stepX = (double) (width - 1) / Math.max(1, values.size() - 1);
        int previousX = x;
        int previousY = y + height - 1 - (int) Math.round((values.get(0) / maxValue) * Math.max(1, height - 2));
        // The 2x2 markers are shifted by -1 on each axis to center them on the line vertex.
        renderPixel(renderService, previousX - 1, previousY - 1, 2, 2, fill);
        for (int i = 1; i < values.size(); i++) {
            int currentX = x + (int) Math.round(i * stepX);
            int currentY = y + height - 1 - (int) Math.round((values.get(i) / maxValue) * Math.max(1, height - 2));
            drawLine(renderService, previousX, previousY, currentX, currentY, fill);
            renderPixel(renderService, currentX - 1, currentY - 1, 2, 2, fill);
            previousX = currentX;
            previousY = currentY;
        }
    }

    /**
     * Integer Bresenham line that submits one 1x1 rectangle per pixel, including both endpoints.
     * Each step advances x, y or both according to the error term. For (0,0) to (3,1), err starts
     * at 2 and the pixels are (0,0), (1,0), (2,1) and (3,1). The loop stops only on an exact
     * endpoint match, which the stepping always reaches.
     */
    private void drawLine(UiRenderService renderService, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;

        while (true) {
            renderPixel(renderService, x0, y0, 1, 1, color);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = err * 2;
            if (e2 > -dy) {
                err -= dy;
                x0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    /**
     * Each point and line pixel becomes its own borderless, sharp-cornered rectangle command on
     * the current layer.
     */
    private void renderPixel(UiRenderService renderService, int x, int y, int width, int height, int fill) {
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                resolveShaderVariant("default"),
                UiShapeType.RECTANGLE,
                x,
                y,
                width,
                height,
                fill,
                0,
                0,
                "sharp"));
    }

    private PlotBounds resolvePlotBounds(int frameX, int frameY, int frameWidth, int frameHeight) {
        // The inset is capped at a quarter of the frame size minus 2 so that small frames keep a
        // visible plot. If UiScale.scale(8) is 8, a 30-pixel-wide frame gets an inset of 28/4 = 7
        // and a plot width of 16.
        int insetX = Math.min(UiScale.scale(PLOT_INSET_X), Math.max(0, (frameWidth - 2) / 4));
        int insetY = Math.min(UiScale.scale(PLOT_INSET_Y), Math.max(0, (frameHeight - 2) / 4));
        int plotX = frameX + insetX;
        int plotY = frameY + insetY;
        int plotWidth = Math.max(0, frameWidth - insetX * 2);
        int plotHeight = Math.max(0, frameHeight - insetY * 2);
        return new PlotBounds(plotX, plotY, plotWidth, plotHeight);
    }

    /**
     * Returns a new list that the callers may read freely. A null or empty input gives an empty
     * list, which makes render stop after the panel.
     */
    private static List<Double> sanitizeValues(List<Double> values) {
        if (values == null || values.isEmpty()) {
            return List.of();
        }

        List<Double> sanitized = new ArrayList<>(values.size());
        for (Double value : values) {
            // Null entries count as zero and negatives are clamped to zero, so bars and points
            // never drop below the baseline.
            sanitized.add(value == null ? 0.0 : Math.max(0.0, value));
        }
        return sanitized;
    }

    private UiRenderLayer currentLayer(UiRenderService renderService) {
        // Falls back to the BASE layer when no render context is active.
        return renderService.currentContext() == null ? UiRenderLayer.BASE : renderService.currentContext().layer();
    }

    /**
     * The plot rectangle in screen coordinates after padding and inset are removed.
     */
    private record PlotBounds(int x, int y, int width, int height) {
    }
}
