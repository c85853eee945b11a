/*
 * Combines the hidden, public and private models into one game model and adds a PlayerIntel per
 * player. The constructor builds one local model per private model and feeds each seat's
 * PlayerIntel from that seat's private world intel and enemy tracker plus the local assets. Turn,
 * winner and stat accessors delegate to the public model, while world and spotted-sub accessors go
 * to the hidden model. applyEvent updates a player's intel before the private model broadcasts the
 * event, so listeners see intel that already reflects it.
 */
package org.fenrenex.games.empire.model;

import java.util.List;
import java.util.Set;

import org.fenrenex.event.Handle;
import org.fenrenex.game.model.GameModelImpl;
import org.fenrenex.games.empire.EmpireConfiguration;
import org.fenrenex.games.empire.EmpireOptions;
import org.fenrenex.games.empire.EmpireVariant;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EmpireEventListener;
import org.fenrenex.games.empire.player.PlayerAssets;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.world.World;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldIntel;
import org.fenrenex.json.BinarySerializable;
import org.fenrenex.util.RandomGenerator;

@BinarySerializable
public class EmpireModel extends
        GameModelImpl<EmpireHiddenModel, EmpirePublicModel, EmpirePrivateModel> {

    private static final long serialVersionUID = -7197970709955964772L;

    /**
     * Indexed by player, in step with the private and local models; stays null after the
     * no-argument constructor, so seedIntel, applyEvent and getPlayerIntel then throw.
     */
    private PlayerIntel[] playerIntel;

    public EmpireModel(EmpireOptions options, EmpireHiddenModel hiddenModel,
            EmpirePublicModel publicModel, EmpirePrivateModel[] privateModels) {
        super(hiddenModel, publicModel, privateModels);
        // The player count comes from the private model array, not from the options' seat count.
        // Each entry must already hold its world intel and enemy tracker, because both are read
        // below.
        int playerCount = privateModels.length;
        this.playerIntel = new PlayerIntel[playerCount];
        // A single configuration instance is created here and shared by every seat's local model.
        final EmpireConfiguration configuration = options.getVariant().createConfiguration();
        final WorldInfo worldInfo = options.getWorldInfo();
        for (int i = 0; i < playerCount; i++) {
            EmpireLocalModel local = new EmpireLocalModel(configuration, worldInfo,
                    i);
            setLocalModel(i, local);
            // The assets handed to PlayerIntel are the same object that getAssets(i) later returns
            // through the registered local model.
            playerIntel[i] = new PlayerIntel(privateModels[i].getWorldIntel(),
                    local.getAssets(), privateModels[i].getEnemyTracker());
        }
    }

    public EmpireModel() {
    }

    public void seedIntel(int playerIndex, RandomGenerator ownRandom) {
        // Sets the random generator on one player's intel. An index outside 0 to playerCount - 1
        // throws ArrayIndexOutOfBoundsException.
        playerIntel[playerIndex].setRandom(ownRandom);
    }

    @Override
    public boolean isPlayerActive(int player) {
        // Exactly one player is active at a time: whoever the public model names as current. Every
        // other index returns false.
        return player == getPublicModel().getCurrentPlayer();
    }

    public EmpireVariant getVariant() {
        // The stored options must be EmpireOptions, or the cast throws ClassCastException.
        return ((EmpireOptions) getOptions()).getVariant();
    }

    public int getCurrentPlayer() {
        return getPublicModel().getCurrentPlayer();
    }

    public void setCurrentPlayer(int player) {
        getPublicModel().setCurrentPlayer(player);
    }
    
    public int getWinner() {
        return getPublicModel().getWinner();
    }
    
    public void setWinner(int player) {
        getPublicModel().setWinner(player);
    }
    
    public void addStat(int playerId, int statId, Integer value) {
        getPublicModel().addStat(playerId, statId, value);
    }
    
    public int countCities(int playerId) {
        // Linear scan over every city in the world. For example, if player 1 owns 3 of 5 cities
        // the result is 3; a player with no cities gets 0.
        int citiesCount = 0;
        for (City city : getWorld().getCities()) {
            if(city.getOwner() == playerId) {
                citiesCount++ ;
            }
        }
        return citiesCount;
    }

    public List<Integer> getStats(int currentPlayerId, int statIndex) {
        return getPublicModel().getStats(currentPlayerId, statIndex);
    }

    public World getWorld() {
        return getHiddenModel().getWorld();
    }

    public void applyEvent(int player, EmpireEvent event) {
        // Order matters: the intel absorbs the event first, then the private model notifies its
        // listeners and its enemy tracker.
        playerIntel[player].applyEvent(event);
        getPrivateModel(player).broadcastEvent(event);
    }

    public Handle queryEvent(int player, EmpireEventListener eventListener) {
        // The returned Handle comes from the private model's subscription for this player's
        // listener.
        return getPrivateModel(player).queryEvent(eventListener);
    }

    public WorldIntel getWorldIntel(int player) {
        return getPrivateModel(player).getWorldIntel();
    }

    public PlayerAssets getAssets(int player) {
        // The local model at this index must be an EmpireLocalModel, as the constructor registers.
        return ((EmpireLocalModel) getLocalModel(player)).getAssets();
    }

    public PlayerIntel getPlayerIntel(int player) {
        return playerIntel[player];
    }

    public Set<Integer>[] getSpottedSubs() {
        return getHiddenModel().getSpottedSubs();
    }

    @Override
    public String toString() {
        // Produces "EmpireModel[hidden=...,public=...,private=[p0,p1],local=[l0,l1]]", with commas
        // only between entries, so a model with no players shows empty brackets.
        StringBuilder b = new StringBuilder();
        b.append("EmpireModel[hidden=");
        b.append(getHiddenModel());
        b.append(",public=");
        b.append(getPublicModel());
        
        b.append(",private=[");
        int playerCount = getPlayerCount();
        for (int i = 0; i < playerCount; i++) {
            if (i > 0) {
                b.append(',');
            }
            b.append(getPrivateModel(i));
        }
        
        b.append("],local=[");
        for (int i = 0; i < playerCount; i++) {
            if (i > 0) {
                b.append(',');
            }
            b.append(getLocalModel(i));
        }
        
        b.append("]]");
        return b.toString();
    }
}
