/*
 * Job that marks lines, items and supplements valid or invalid through LineService. Each line
 * entry updates its item when one is set, and otherwise the line itself. Supplements are handled
 * only if every line succeeded. The first failure stops the loop and returns false, and a null
 * list is skipped.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.LineService;

import java.util.List;

public class LineValidUpdateJob extends Job{

    private final static LineService lineService = LineService.getInstance();
    private final List<OrderLine> lines;
    private final List<Supplement> supplements;
    private final boolean isValid;

    public LineValidUpdateJob(List<OrderLine> lines, List<Supplement> supplements, boolean valid){
        this.lines = lines;
        this.supplements = supplements;
        this.isValid = valid;
    }

    @Override
    public boolean execute() {
        boolean success = true;

        if(lines != null){
            for(OrderLine line : lines){
                // The item takes precedence over the line, so an entry that has both updates only
                // the item.
                if(line.item != null){
                    success = lineService.validItem(line.item, isValid);
                }else{
                    success = lineService.validLine(line.line, isValid);
                }
                if(!success){
                    break;
                }
            }
        }


        if(success && supplements != null){
            for(Supplement supplement : supplements){
                success = lineService.validSupplement(supplement, isValid);
                if(!success){
                    break;
                }
            }
        }

        // Empty or null lists leave success true, so such a job counts as succeeded.
        return success;
    }



}
