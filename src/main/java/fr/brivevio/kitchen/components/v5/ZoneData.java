/*
 * Holds one zone's name, position, color and order lines. Pagination copies a zone's name,
 * position and color into a new instance that holds only the lines fitting in one block.
 */
package fr.brivevio.kitchen.components.v5;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

public class ZoneData {

        public final String name;
        public final int position;
        public final Color color;
        public final List<OrderLineV5> lines = new ArrayList<>();

        public ZoneData(String zoneName, int position, Color zoneColor) {
            this.name = zoneName;
            this.position = position;
            this.color = zoneColor;
        }

        public void addLine(OrderLineV5 line) {
            lines.add(line);
        }

        public int getPosition() {
            return position;
        }

    }
