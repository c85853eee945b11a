/*
 * A contest result that stores points per team and maps seats onto teams round-robin. Teams within
 * one result compare by raw points. compareWith compares the same team's point margin across two
 * results, and countWins scores two per win and one per tie. Points are stored scaled by one
 * million and are shown as whole numbers.
 */
package org.fenrenex.game.rating;

public abstract class BasicContestResult implements ContestResult
{
    private static final long serialVersionUID = -2969853565236940531L;

    private int seatCount;

    private long[] teamPoints;

    public BasicContestResult(int seatCount, int teamCount)
    {
        this.seatCount = seatCount;
        this.teamPoints = new long[teamCount];
    }

    public BasicContestResult(int seatCount)
    {
        // This gives one team per seat.
        this(seatCount, seatCount);
    }

    /**
     * The no-arg constructor leaves teamPoints null, so any method that reads team data throws.
     */
    public BasicContestResult()
    {
    }

    public void setTeamPoint(int team, long points)
    {
        teamPoints[team] = points;
    }

    public long getTeamPoint(int team)
    {
        return teamPoints[team];
    }

    @Override
    public int teamOf(int seat)
    {
        // Seats wrap around the teams. For example, 4 seats and 2 teams map seat 3 to team 1.
        return seat % teamPoints.length;
    }

    @Override
    public int getSeatCount()
    {
        return seatCount;
    }

    @Override
    public int getTeamCount()
    {
        return teamPoints.length;
    }

    @Override
    public Outcome compareTeams(int t1, int t2)
    {
        return teamPoints[t1] > teamPoints[t2] ? Outcome.WIN : teamPoints[t1] < teamPoints[t2] ? Outcome.LOSS : Outcome.TIE;
    }

    @Override
    public Outcome compareWith(ContestResult cr, int team)
    {
        // The other result must be a BasicContestResult, or the cast throws ClassCastException.
        BasicContestResult bcr = (BasicContestResult) cr;
        // This picks the other of teams 0 and 1: team 0 pairs with 1 and team 1 with 0. Team 2
        // would also pair with 1.
        int otherTeam = (team + 1) % 2;
        // For example, a margin of 5,000,000 − 3,000,000 = 2,000,000 here against 4,000,000 −
        // 1,000,000 = 3,000,000 in the other result gives LOSS.
        long diff = teamPoints[team] - teamPoints[otherTeam];
        long otherDiff = bcr.teamPoints[team] - bcr.teamPoints[otherTeam];
        return diff > otherDiff ? Outcome.WIN : diff < otherDiff ? Outcome.LOSS : Outcome.TIE;
    }

    protected Outcome compareByWins(ContestResult cr, int team)
    {
        // Compares the same team's win score in this result and in the other, using countWins.
        int myWins = countWins(this, team);
        int otherWins = countWins((BasicContestResult) cr, team);
        return myWins > otherWins ? Outcome.WIN : myWins < otherWins ? Outcome.LOSS : Outcome.TIE;
    }

    @Override
    public boolean isTeamBased()
    {
        return true;
    }

    @Override
    public String formatScore(int team)
    {
        // Integer division truncates, so 2,500,000 is shown as "2".
        return String.valueOf(teamPoints[team] / 1000000);
    }

    @Override
    public String toString()
    {
        // Shows team 0's score only.
        return String.valueOf(teamPoints[0] / 1000000);
    }

    public static int countWins(BasicContestResult br, int team)
    {
        int rc = 0;
        int ntimes = br.getTeamCount();
        for (int otherTeam = 0; otherTeam < ntimes; otherTeam++)
        {
            if (otherTeam != team)
            {
                switch (br.compareTeams(team, otherTeam))
                {
                case WIN:
                    // For example, with three teams, a team that beats team 1 and ties team 2
                    // scores 2 + 1 = 3.
                    rc += 2;
                    break;
                case TIE:
                    rc++;
                    break;
                case LOSS:
                    break;
                }
            }
        }
        return rc;
    }

}
