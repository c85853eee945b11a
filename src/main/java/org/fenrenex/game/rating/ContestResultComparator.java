/*
 * A raw Comparator that orders contest entries by how their results compare for one fixed seat.
 * Better results sort first, because a WIN for the first entry returns −1.
 */
package org.fenrenex.game.rating;

import java.util.Comparator;

@SuppressWarnings({
        "rawtypes"
})
public class ContestResultComparator implements Comparator
{

    // This value is passed as the team argument of compareWith.
    private final int seat;

    @Override
    public int compare(Object cer1, Object cer2)
    {
        return compareEntries((ContestEntry) cer1, (ContestEntry) cer2);
    }
    
    public ContestResultComparator(int seatNo)
    {
        this.seat = seatNo;
    }

    public int compareEntries(ContestEntry cer1, ContestEntry cer2)
    {
        ContestResult result = cer1.getResult();
        ContestResult other = cer2.getResult();
        
        // The outcome is kept for the exception message in the default branch. The switch itself
        // calls compareWith again.
        Outcome outcome = result.compareWith(other, seat);
        int rc;
        switch (result.compareWith(other, seat))
        {
        case LOSS:
            // A LOSS for the first entry places it after the second.
            rc = +1;
            break;
        case TIE:
            rc = 0;
            break;
        case WIN:
            rc = -1;
            break;
        default:
            throw new RuntimeException(outcome.toString());
        }
        return rc;
    }

}
