/*
 * A registry of rating rules and their descriptors that turns match results into updated ratings.
 * registerRule files the descriptor under its base id and keys the rule by the full descriptor id.
 * computeRatingsForMatch runs each game result, and then the overall match result, through every
 * rule that matches a loaded rating. computeRatings calls each rule's applyMatch instead. Both
 * gather the changed ratings into a set and hand them to the subclass's rateTeams.
 */
package org.fenrenex.game.rating;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.game.Bits;
import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.MoveSucceeded;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.security.FeatureSet;
import org.fenrenex.util.SoftwareVersion;

public abstract class RatingRegistry implements RatingProvider
{
    /**
     * Maps a base id to every descriptor registered under it.
     */
    private final Map<Long,List<RatingDescriptor>> descriptorsByGame = new HashMap<Long, List<RatingDescriptor>>();

    /**
     * Keyed by full descriptor id, which is the same key that the rating maps passed to the apply
     * methods use.
     */
    private final Map<Long,RatingRule> rulesByGame = new HashMap<Long, RatingRule>();
    
    /**
     * Builds a strict JSON serializer for match data. It allows match results, player moves, both
     * move results and software versions, plus classes in java.lang, java.util and the card
     * package.
     */
    public static JsonSerializer createJsonConfig(String digestAlgorithm)
    {
        JsonSerializer sc = new JsonSerializer(digestAlgorithm);
        sc.setStrictSerialization(true);
        sc.setStrictDeserialization(true);
        sc.allowClass(MatchResult.class);
        sc.allowClass(PlayerMove.class);
        
        sc.allowClass(MoveSucceeded.class);
        sc.allowClass(MoveFailed.class);
        
        sc.allowClass(SoftwareVersion.class);
        
        sc.allowPackage(Package.getPackage("java.lang"));
        sc.allowPackage(Package.getPackage("java.util"));
        sc.allowPackage(Package.getPackage("org.fenrenex.card"));
        
        return sc;
    }
    
    public RatingDescriptor findDescriptor(long ratingType)
    {
        // Reads the map without creating an entry, unlike getRatingDescriptor, which inserts an
        // empty list for an unknown base id.
        long baseId = Bits.clearLow16(ratingType);
        List<RatingDescriptor> list = descriptorsByGame.get(baseId);
        if (list != null)
        {
            for (RatingDescriptor descriptor : list)
            {
                if(descriptor.getId() == ratingType)
                {
                    return descriptor;
                }
            }
        }
        return null;
    }
    
    public void registerRule(RatingRule rule)
    {
        RatingDescriptor descriptor = rule.getDescriptor();
        registerDescriptor(descriptor);
        long gameId = descriptor.getId();
        // registerDescriptor runs first and throws on an equal descriptor. This assert only checks
        // for a duplicate rule id when assertions are enabled; otherwise put replaces an earlier
        // rule.
        assert(!rulesByGame.containsKey(gameId));
        rulesByGame.put(gameId, rule);
    }

    public void registerDescriptor(RatingDescriptor rd)
    {
        List<RatingDescriptor> list = getRatingDescriptors(rd.getBaseId());
        // contains relies on RatingDescriptor.equals to detect a duplicate.
        if (list.contains(rd)) {
            throw new RuntimeException("Already registered: " + rd);
        }
        list.add(rd);
    }

    @Override
    public Set<Rating> computeRatingsForMatch(long ratableId, FeatureSet context, MatchResult matchResult, List<MatchResult> matchResults)
    {
        Map<Long, Rating> ratingsById = getRatings(ratableId, context, true);

        Set<Rating> out = new HashSet<Rating>();
        out.addAll(collectRatings(ratableId, ratingsById, matchResult, matchResults));
        // Team-level adjustment runs after all rules have changed the individual ratings, using
        // the context's seat count.
        rateTeams(context.getSeatCount(), ratableId, out);
        return out;
    }
    
    @Override
    public Set<Rating> computeRatings(long ratableId, FeatureSet context, List<MatchResult> matchResults)
    {
        Map<Long, Rating> ratingsById = getRatings(ratableId, context, true);

        Set<Rating> out = new HashSet<Rating>();
        out.addAll(collectMatchRatings(ratableId, ratingsById, matchResults));
        rateTeams(context.getSeatCount(), ratableId, out);
        return out;
    }
    
    public List<Rating> collectRatings(long ratableId, Map<Long, Rating> ratingsById, MatchResult ma, List<MatchResult> matchResults)
    {
        List<Rating> rc = new ArrayList<Rating>();
        int ngames = ma.getGameCount();
        // Games are applied in index order before the overall result, so per-game rules act first.
        for (int game = 0; game < ngames; game++)
        {
            List<ContestResult> gameResults = Match.gameResultsOf(matchResults, game);
            applyContestToAll(ratableId, ratingsById, ma.getGameResult(game), gameResults, rc);
        }
        
        // Now apply the overall match result
        applyFinalContestToAll(ratableId, ratingsById, ma.getMatchResult(), Match.matchResultsOf(matchResults), rc);
        return rc;
    }

    public List<Rating> collectMatchRatings(long ratableId, Map<Long, Rating> ratingsById, List<MatchResult> matchResults)
    {
        List<Rating> rc = new ArrayList<Rating>();
        for (Map.Entry<Long,Rating> entry : ratingsById.entrySet())
        {
            RatingRule rule = rulesByGame.get(entry.getKey());
            Rating rating = entry.getValue();
            // Ratings without a registered rule are skipped, and only ratings whose rule returns
            // true are returned.
            if (rule != null && rule.applyMatch(rating, matchResults))
            {
                rc.add(rating);
            }
        }
        return rc;
    }
    
    protected void applyContestToAll(long ratableId, Map<Long, Rating> ratingsById, ContestResult gameResult, List<ContestResult> allResults, List<Rating> rc)
    {
        for (Map.Entry<Long,Rating> entry : ratingsById.entrySet())
        {
            RatingRule rule = rulesByGame.get(entry.getKey());
            Rating rating = entry.getValue();
            if (rule != null && rule.applyContest(rating, gameResult, allResults))
            {
                // The same rating can be added once per game and again for the final result. The
                // callers' set holds each rating object only once.
                rc.add(rating);
            }
        }
    }

    protected void applyFinalContestToAll(long ratableId, Map<Long, Rating> ratingsById, ContestResult contestResult, List<ContestResult> allResults, List<Rating> rc)
    {
        for (Map.Entry<Long,Rating> entry : ratingsById.entrySet())
        {
            RatingRule rule = rulesByGame.get(entry.getKey());
            Rating rating = entry.getValue();
            // Receives the overall match result and its related results, which streak and
            // match-count rules use.
            if (rule != null && rule.applyFinalContest(rating, contestResult, allResults))
            {
                rc.add(rating);
            }
        }
    }

    @Override
    public List<RatingDescriptor> getRatingDescriptors(long baseId)
    {
        List<RatingDescriptor> list = descriptorsByGame.get(baseId);
        // Creating and storing an empty list means that a lookup of an unknown base id adds a key.
        // That key then appears in getPlayerIds.
        if (list == null) {
            list = new ArrayList<RatingDescriptor>();
            descriptorsByGame.put(baseId, list);
        }
        return list;
    }
    
    @Override
    public RatingDescriptor getRatingDescriptor(long descriptorId)
    {
        // Derives the base id with clearLowWord, whereas findDescriptor uses clearLow16.
        long baseId = Bits.clearLowWord(descriptorId);
        for (RatingDescriptor d : getRatingDescriptors(baseId))
        {
            if (d.getId() == descriptorId)
            {
                return d;
            }
        }
        return null;
    }

    @Override
    public Set<Long> getPlayerIds()
    {
        // Returns the live key set of base ids, including keys added by lookups; it is not a copy.
        return descriptorsByGame.keySet();
    }

    /**
     * Empties both maps, so rules and descriptors must be registered again before ratings are
     * computed.
     */
    protected void clear()
    {
        this.descriptorsByGame.clear();
        this.rulesByGame.clear();
    }

    /**
     * A subclass hook that receives every rating changed for the ratable id along with the seat
     * count.
     */
    protected abstract void rateTeams(int nseats, long ratableId, Collection<Rating> ratings);
}
