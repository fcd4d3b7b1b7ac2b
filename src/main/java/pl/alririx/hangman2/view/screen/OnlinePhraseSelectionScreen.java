/*
 * Presents a list of phrases the player can pick for an online hangman game, then sends that
 * choice to the online service. After reset supplies the game id, friend and category,
 * showElements builds one button per phrase, and getPhrases either restores the phrases stored
 * locally for the current game and round or draws new ones and stores them. A click shows a
 * preloader and picks one of three service calls: selectPhrase when the game id is positive,
 * createGame when a friend is set, otherwise createRandomGame. Each service callback moves its UI
 * work onto the render thread with postRunnable, then closes the popup and switches screens, or
 * shows an error popup.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.PhraseVO;
import pl.alririx.hangman2.model.online.SocialFriend;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.view.component.OnlinePhraseButton;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.InfoPopUp;

/**
 * Screen for choosing which phrase the opponent will have to guess, sharing game id, friend, popup
 * and layout state with BaseOnlineSelectionScreen.
 */
public class OnlinePhraseSelectionScreen extends BaseOnlineSelectionScreen {

    /**
     * Category the phrases are drawn from; set only by reset, so reset must run before phrases are
     * drawn or a game is created.
     */
    private CategoryVO categoryVO;

    private final Image stain4;

    /**
     * Builds the extra stain image once and adds it to the shared stain container, so
     * positionStains can place it alongside the base stains.
     */
    public OnlinePhraseSelectionScreen( ComponentFactory componentFactory, CoreFacade coreFacade ) {
        super( Colors.green, componentFactory, coreFacade );
        titleLabel.setText( coreFacade.getDictionary().get( "label_choosePhrase" ).toUpperCase() );
        stain4 = componentFactory.createFrequentImage( "background/stain4" );
        stainContainer.addActor( stain4 );
    }

    /**
     * Places stain4 so that 14% of its width hangs past the right edge of the stage and its top
     * rises 20% of its height above the lower edge of the login bar; for example, a 720-wide stage
     * and a 200-wide stain give x = 720 - 172 = 548.
     */
    protected void positionStains() {
        super.positionStains();
        stain4.setPosition( getStage().getWidth() - stain4.getPrefWidth() * 0.86f, getStage().getHeight() - onlineLoginBar.getPrefHeight() - stain4.getPrefHeight() * .8f );
    }

    /**
     * Stores the category after the base reset, so a later showElements and any service call see
     * the new category.
     */
    public void reset( int gameId, SocialFriend socialFriend, CategoryVO categoryVO ) {
        super.reset( gameId, socialFriend );
        this.categoryVO = categoryVO;
    }

    @Override
    protected void showElements() {
        // The table is cleared so that showing the screen again replaces the phrase buttons
        // instead of adding a second set.
        super.showElements();
        elementsTable.clear();

        // A single listener is shared by all buttons, and the clicked phrase is read from the
        // listener actor, which is the OnlinePhraseButton it was added to.
        ClickListener phraseClickListener = new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                coreFacade.getSoundController().playClick();
                OnlinePhraseButton onlinePhraseButton = (OnlinePhraseButton) event.getListenerActor();
                final PhraseVO phraseVO = onlinePhraseButton.getPhraseVO();
                // The preloader stays visible until a service callback hides it or replaces it
                // with an error popup.
                showPopUp( componentFactory.getPopUpFactory().createPreloaderPopUp() );
                // A positive gameId means an existing game is waiting for this player's phrase;
                // otherwise a new game is created, with the friend when one is set or as a random
                // game when none is.
                if ( gameId > 0 ) {
                    selectPhrase( phraseVO );
                }
                else if ( socialFriend != null )
                    createGame( phraseVO );
                else
                    createRandomGame( phraseVO );
            }
        };

        // Padding of 20 units, scaled by the screen size helper, separates consecutive buttons.
        float padding = coreFacade.getScreenSizeHelper().getDimension( 20 );

        List<PhraseVO> randomPhrases = getPhrases();
        Gdx.app.log( "OnlinePhraseSelectionScreen", "showElements(), randomPhrases: " + randomPhrases );

        int n = randomPhrases.size();
        for ( int i = 0; i < n; i++ ) {
            final PhraseVO phraseVO = randomPhrases.get( i );
            OnlinePhraseButton onlinePhraseButton = componentFactory.createOnlinePhraseButton( phraseVO );
            onlinePhraseButton.addListener( phraseClickListener );
            // Each button expands horizontally only and fills its cell, and row() puts the next
            // button on its own line.
            elementsTable.add( onlinePhraseButton ).expand( true, false ).fill().padBottom( padding );
            elementsTable.row();
        }
    }

    /**
     * Returns the phrases to offer, keeping them stable for an existing game: once drawn for a
     * game and round, the same ids are read back on later visits instead of being drawn again.
     */
    private List<PhraseVO> getPhrases() {
        List<PhraseVO> randomPhrases = null;
        if ( gameId > 0 ) {
            // The stored value is a comma-separated list of phrase ids keyed by game id and the
            // current round id.
            String retrievedPhrasesIds = coreFacade.getLocalStorageFacade().getSelectedOnlinePhrases( gameId, onlineGameDetails.getRound().getId() );
            if ( retrievedPhrasesIds != null && ( retrievedPhrasesIds.length() > 0 ) ) {
                Gdx.app.log( "OnlinePhraseSelectionScreen", "getPhrases(), retrievedPhrasesIds: " + retrievedPhrasesIds );
                String[] phrasesIdsArray =  retrievedPhrasesIds.split( "," );
                // The database returns the phrases keyed by integer id, so each string id is
                // parsed to look up its phrase.
                Map< Integer, PhraseVO > phrases = coreFacade.getDataBaseFacade().getPhrases( phrasesIdsArray );
                Gdx.app.log( "OnlinePhraseSelectionScreen", "getPhrases(), phrases: " + phrases );
                // Iterating the stored ids, rather than the map, keeps the phrases in their
                // original drawn order.
                randomPhrases = new ArrayList<>( phrasesIdsArray.length );
                for ( String phraseId : phrasesIdsArray ) {
                    Gdx.app.log( "OnlinePhraseSelectionScreen", "getPhrases(), phraseId: " + phraseId );
                    Gdx.app.log( "OnlinePhraseSelectionScreen", "getPhrases(), Integer.getInteger( phraseId ): " + Integer.parseInt( phraseId ) );
                    Gdx.app.log( "OnlinePhraseSelectionScreen", "getPhrases(), phrases.get( Integer.getInteger( phraseId ) ): " + phrases.get( Integer.parseInt( phraseId ) ) );
                    randomPhrases.add( phrases.get( Integer.parseInt( phraseId ) ) );
                }
            }
        }
        // Reached when there is no existing game or nothing was stored for it; draws as many
        // phrases from the category as the game configuration asks for.
        if ( randomPhrases == null ) {
            randomPhrases = coreFacade.getDataBaseFacade().getRandomPhrases( categoryVO.getId(), coreFacade.getGameConfiguration().getNumDrawnPhrases() );
            if ( gameId > 0 ) {
                String phrasesIds = "";
                // Ids are joined with a trailing comma that the substring then removes; phrases
                // 12, 7 and 30 give "12,7,30," and then "12,7,30".
                for ( PhraseVO randomPhrase : randomPhrases ) {
                    phrasesIds += randomPhrase.getId() + ",";
                }
                phrasesIds = phrasesIds.substring( 0, phrasesIds.length() - 1 );
                Gdx.app.log( "OnlinePhraseSelectionScreen", "getPhrases(), phrasesIds: " + phrasesIds );
                coreFacade.getLocalStorageFacade().saveSelectedOnlinePhrases( gameId, onlineGameDetails.getRound().getId(), phrasesIds );
            }
        }
        return randomPhrases;
    }

    /**
     * Starts a game against the chosen friend by passing the friend's user id with the category,
     * phrase and database version.
     */
    private void createGame( final PhraseVO phraseVO ) {
        coreFacade.getService().createRandomGame( socialFriend.getUserId(), categoryVO.getId(), phraseVO.getId(), coreFacade.getDataBaseFacade().getVersion(), new Service.CreateGameListener() {
            @Override
            public void onSuccess( final int gameId ) {
                Gdx.app.postRunnable( new Runnable() {
                    @Override
                    public void run() {
                        // The callback's gameId shadows the field; when it is positive, the stored
                        // category and phrases for that id and the current round are removed.
                        if ( gameId > 0 ) {
                            coreFacade.getLocalStorageFacade().removeSavedOnlineCategoryAndPhrases( gameId, onlineGameDetails.getRound().getId() );
                        }
                        hidePopUp();
                        coreFacade.getScreenManager().setOnlineMenuScreen();
                    }
                } );
            }

            @Override
            public void onGameExists() {
                Gdx.app.postRunnable( new Runnable() {
                    @Override
                    public void run() {
                        showPopUp( coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp( coreFacade.getDictionary().get( "error_errorTitle" ), coreFacade.getDictionary().get( "error_gameAlreadyExists" ), coreFacade.getComponentFactory().createFrequentImage( "error_icon" ), OnlinePhraseSelectionScreen.this, new InfoPopUp.InfoPopUpListener() {
                            @Override
                            public void onClose() {
                                hidePopUp();
                                coreFacade.getScreenManager().setOnlineMenuScreen();
                            }
                        } ) );
                    }
                } );
            }

            @Override
            public void onFail( int code, String info ) {
                Gdx.app.postRunnable( new Runnable() {
                    @Override
                    public void run() {
                        showPopUp( componentFactory.getPopUpFactory().createConfirmationPopUp( coreFacade.getDictionary().get( "error_errorTitle" ), coreFacade.getDictionary().get( "error_selectPhraseFailed" ), componentFactory.createFrequentImage( "error_icon" ), OnlinePhraseSelectionScreen.this, new ConfirmationPopUp.ConfirmationPopUpListener() {
                            @Override
                            public void onConfirm() {
                                hidePopUp();
                                createGame( phraseVO );
                            }

                            @Override
                            public void onCancel() {
                                hidePopUp();
                                coreFacade.getScreenManager().setMainMenuScreen( false );
                            }
                        } ) );
                    }
                } );
            }

            @Override
            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        } );

    }

    /**
     * Sends the chosen phrase's id and text for the existing game, together with the category and
     * the database version.
     */
    private void selectPhrase( final PhraseVO phraseVO ) {
        coreFacade.getService().selectPhrase( gameId, categoryVO.getId(), phraseVO.getId(), phraseVO.getPhrase(), coreFacade.getDataBaseFacade().getVersion(), new Service.SimpleServiceListener() {
            @Override
            public void onSuccess() {
                Gdx.app.postRunnable( new Runnable() {
                    @Override
                    public void run() {
                        // The game interface is told the game ended before the popup closes and
                        // the online menu opens.
                        coreFacade.getGameInterface().onGameEnded();
                        hidePopUp();
                        coreFacade.getScreenManager().setOnlineMenuScreen();
                    }

                } );

            }

            @Override
            public void onFail( int code, String info ) {
                Gdx.app.postRunnable( new Runnable() {
                    @Override
                    public void run() {
                        showPopUp( componentFactory.getPopUpFactory().createConfirmationPopUp( coreFacade.getDictionary().get( "error_errorTitle" ), coreFacade.getDictionary().get( "error_selectPhraseFailed" ), componentFactory.createFrequentImage( "error_icon" ), OnlinePhraseSelectionScreen.this, new ConfirmationPopUp.ConfirmationPopUpListener() {
                            @Override
                            public void onConfirm() {
                                hidePopUp();
                                selectPhrase( phraseVO );
                            }

                            @Override
                            public void onCancel() {
                                hidePopUp();
                                coreFacade.getScreenManager().setMainMenuScreen( false );
                            }
                        } ) );
                    }
                } );
            }

            @Override
            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        } );
    }

    /**
     * Used when gameId is not positive and no friend is set; it passes the screen's gameId where
     * createGame passes the friend's user id.
     */
    private void createRandomGame( final PhraseVO phraseVO ) {
        coreFacade.getService().createRandomGame( gameId, categoryVO.getId(), phraseVO.getId(), coreFacade.getDataBaseFacade().getVersion(), new Service.CreateGameListener() {
            @Override
            public void onSuccess( final int gameId ) {
                Gdx.app.postRunnable( new Runnable() {
                    @Override
                    public void run() {
                        hidePopUp();
                        coreFacade.getScreenManager().setOnlineMenuScreen();
                    }
                } );
            }

            @Override
            public void onGameExists() {
                Gdx.app.postRunnable( new Runnable() {
                    @Override
                    public void run() {
                        showPopUp( coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp( coreFacade.getDictionary().get( "error_randomGameAlreadyExistsTitle" ), coreFacade.getDictionary().get( "error_randomGameAlreadyExistsMessage" ), coreFacade.getComponentFactory().createFrequentImage( "random_pop_up_icon" ), OnlinePhraseSelectionScreen.this, new InfoPopUp.InfoPopUpListener() {
                            @Override
                            public void onClose() {
                                hidePopUp();
                                coreFacade.getScreenManager().setOnlineMenuScreen();
                            }
                        } ) );
                    }
                } );
            }

            @Override
            public void onFail( int code, String info ) {
                Gdx.app.postRunnable( new Runnable() {
                    @Override
                    public void run() {
                        showPopUp( componentFactory.getPopUpFactory().createInfoPopUp( coreFacade.getDictionary().get( "error_errorTitle" ), coreFacade.getDictionary().get( "error_selectPhraseFailed" ), componentFactory.createFrequentImage( "error_icon" ), OnlinePhraseSelectionScreen.this, new InfoPopUp.InfoPopUpListener() {
                            @Override
                            public void onClose() {
                                hidePopUp();
                                coreFacade.getScreenManager().setMainMenuScreen( false );
                            }
                        } ) );
                    }
                } );
            }

            @Override
            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        } );

    }

    @Override
    protected void onBack() {
        coreFacade.getScreenManager().setOnlineMenuScreen();
    }
}
