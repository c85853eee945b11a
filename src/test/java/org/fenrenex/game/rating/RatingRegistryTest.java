/*
 * Registers two rules for a two-player variant in a registry whose getRatings hands back the
 * test's own map, so the Rating objects the rules update are the ones the test asserts on. Each
 * match is submitted with seat 0's points against seat 1's. The tests check how wins, losses and a
 * clashing rule id change the total of won matches and the win streak.
 */
package org.fenrenex.game.rating;

import static org.junit.Assert.assertEquals;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.fenrenex.game.GameId;
import org.fenrenex.match.MatchResult;
import org.fenrenex.security.FeatureSet;
import org.fenrenex.security.PrincipalImpl;
import org.junit.Test;

public class RatingRegistryTest
{
    private static final GameId VARIANT = new GameId()
    {
        @Override
        public long getId()
        {
            return 0x7200000000010000L;
        }

        @Override
        public int getPlayerCount()
        {
            return 2;
        }
    };

    /**
     * Keyed by descriptor id. This map and the registry are declared before the rating fields, so
     * both exist when those fields call register.
     */
    private final Map<Long, Rating> ratings = new HashMap<Long, Rating>();

    private final RatingRegistry registry = new RatingRegistry()
    {
        @Override
        public Map<Long, Integer> getRatingValues(long gameId, FeatureSet featureSet)
        {
            return null;
        }

        @Override
        public Map<Long, Rating> getRatings(long gameId, FeatureSet featureSet, boolean includeUnsupported)
        {
            return ratings;
        }

        @Override
        public int getRatingIndex(long gameId, FeatureSet featureSet)
        {
            return 0;
        }

        @Override
        protected void rateTeams(int nseats, long ratableId, Collection<Rating> rated)
        {
        }
    };

    private final Rating totalWon = register(new TotalMatchesWonRating(VARIANT, 1));

    private final Rating winStreak = register(new MatchWinStreakRating(VARIANT, 2));

    private Rating register(RatingRule rule)
    {
        registry.registerRule(rule);
        Rating rating = new Rating();
        ratings.put(rule.getDescriptor().getId(), rating);
        return rating;
    }

    private void playMatch(long myPoints, long otherPoints)
    {
        BasicContestResult result = new BasicContestResult(2) {};
        result.setTeamPoint(0, myPoints);
        result.setTeamPoint(1, otherPoints);
        MatchResult matchResult = new MatchResult(1, 1);
        matchResult.setMatchResult(result);
        registry.computeRatingsForMatch(VARIANT.getId(), new PrincipalImpl(1, "p", "p", new Date()), matchResult,
                Collections.<MatchResult> emptyList());
    }

    @Test
    public void wonMatchCountsInTotalAndStreak()
    {
        playMatch(3000000L, 1000000L);

        // A single win puts 1000000 into both the value and the count of each rating.
        assertEquals(1000000L, totalWon.getValue());
        assertEquals(1000000L, totalWon.getCount());
        assertEquals(1000000L, winStreak.getValue());
        assertEquals(1000000L, winStreak.getCount());
    }

    @Test
    public void lostMatchEndsStreakButKeepsBest()
    {
        playMatch(3000000L, 1000000L);
        playMatch(1000000L, 3000000L);

        // After a win and a loss, the total keeps one win as its value while its count covers both
        // matches. The streak's count drops to 0, but its value keeps the best streak of one.
        assertEquals(1000000L, totalWon.getValue());
        assertEquals(2000000L, totalWon.getCount());
        assertEquals(1000000L, winStreak.getValue());
        assertEquals(0L, winStreak.getCount());
    }

    @Test(expected = RuntimeException.class)
    public void ruleWithRegisteredIdIsRefused()
    {
        // Number 2 is already taken by the win streak rule, so registering another rule with it
        // throws.
        registry.registerRule(new MatchCountRating(VARIANT, 2));
    }
}
