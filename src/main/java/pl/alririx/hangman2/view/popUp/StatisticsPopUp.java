/*
 * Lays out a two-column popup of single-player statistics, with names on the left and values on
 * the right, and fills the value labels when setStatistics supplies the data. updateStatistics
 * derives the win percentage, the average errors and the most frequent category from the stored
 * statistics object and the category map. The reset button opens a confirmation popup. On confirm
 * it resets that same statistics object, redraws the labels and reports the change through
 * StatisticsPopUpListener, and either answer shows this popup again. setStatistics must have been
 * called before a reset is confirmed.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Map;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.SinglePlayerStatistics;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class StatisticsPopUp extends PopUp{
    /**
     * Maps category id to CategoryVO, and is used only to turn the most frequent category id into
     * a display name.
     */
    private Map<Integer, CategoryVO> categories;
    /**
     * Kept by reference, so a reset changes the caller's own object, which is then handed back
     * through the listener.
     */
    private SinglePlayerStatistics singlePlayerStatistics;
    private final CoreFacade coreFacade;
    private final StatisticsPopUpListener listener;
    private final Label numGamesLabel;
    private final Label numWonGamesLabel;
    private final Label wonPercentLabel;
    private final Label currentWonInRowLabel;
    private final Label bestWonInRowLabel;
    /**
     * Not final because it is only created when the configuration enables min errors. Otherwise it
     * stays null, and updateStatistics checks it before use.
     */
    private Label minErrorsLabel;
    private final Label averageErrorsLabel;
    private final Label mostFrequentCategoryLabel;

    /**
     * Rows are added to rootTable in display order: title, three counts, a dashed line, two streak
     * rows, a line, the optional min-errors row, the average, a line, the most frequent category,
     * then the buttons. Every value label starts as "0" until setStatistics is called.
     */
    public StatisticsPopUp(CoreFacade coreFacade, PopUpStyle style, PopUpManager popUpManager, final StatisticsPopUpListener listener) {
        super(style, popUpManager);
        this.coreFacade = coreFacade;
        this.listener = listener;
        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();

        ComponentFactory componentFactory = coreFacade.getComponentFactory();
        Dictionary dictionary = coreFacade.getDictionary();
        // Paddings are given in base units and scaled for the current screen by getDimension.
        float smallPadding = screenSizeHelper.getDimension(20);
        float mediumPadding = screenSizeHelper.getDimension(30);
        float largePadding = screenSizeHelper.getDimension(50);
        float elementPadTop = screenSizeHelper.getDimension(5);
        float linePad = screenSizeHelper.getDimension(15);

        rootTable.pad(mediumPadding, largePadding, smallPadding, largePadding);
        // Two columns, one for the statistic name and one for its value. Full-width rows such as
        // the title, the lines and the buttons use colspan(numColumns).
        int numColumns = 2;

        Label titleLabel = componentFactory.createBigLabel(dictionary.get("popup_statisticsTitle").toUpperCase(), Colors.black);
        rootTable.add(titleLabel).colspan(numColumns);
        rootTable.row();

        numGamesLabel = createStatisticEntry(dictionary.get("popup_statisticsNumGames"));
        numWonGamesLabel = createStatisticEntry(dictionary.get("popup_statisticsNumWonGames"));
        wonPercentLabel = createStatisticEntry(dictionary.get("popup_statisticsWonPercent"));
        rootTable.add(componentFactory.createFrequentImage("line_dashed_popup")).colspan(numColumns).padTop(linePad).padBottom(elementPadTop);
        rootTable.row();
        currentWonInRowLabel = createStatisticEntry(dictionary.get("popup_statisticsWonInRow"));
        bestWonInRowLabel = createStatisticEntry(dictionary.get("popup_statisticsBestWonInRow"));
        rootTable.add(componentFactory.createFrequentImage("line_dashed_popup")).colspan(numColumns).padTop(linePad).padBottom(elementPadTop);
        rootTable.row();
        if (coreFacade.getConfiguration().isShowMinErrorsInStatistics()) {
            minErrorsLabel = createStatisticEntry(dictionary.get("popup_statisticsMinErrors"));
        }
        averageErrorsLabel = createStatisticEntry(dictionary.get("popup_statisticsAverageErrors"));
        rootTable.add(componentFactory.createFrequentImage("line_dashed_popup")).colspan(numColumns).padTop(linePad).padBottom(elementPadTop);
        rootTable.row();
        Label mostFrequentCategoryTitleLabel = componentFactory.createWrittenLabel(dictionary.get("popup_statisticsMostFrequentCategory"), Colors.black);
        rootTable.add(mostFrequentCategoryTitleLabel).left().colspan(numColumns).padTop(elementPadTop);
        rootTable.row();
        mostFrequentCategoryLabel = componentFactory.createBigLabel("0", Colors.black);
        rootTable.add(mostFrequentCategoryLabel).left().colspan(numColumns).padTop(elementPadTop);
        rootTable.row();

        Table buttonsTable = new Table();
        rootTable.add(buttonsTable).expand().fill().colspan(numColumns).padTop(2*linePad);

        String resetButtonBackground = "button_pink_small";
        String resetButtonText = dictionary.get("button_reset");
        // A reset label longer than 12 characters gets the wider background. For example, a
        // 13-character text selects "button_pink", while a 5-character one keeps
        // "button_pink_small".
        if (resetButtonText.length() > 12) {
            resetButtonBackground = "button_pink";
        }
        ResizeTextButton resetButton = componentFactory.createButton(resetButtonBackground, resetButtonText.toUpperCase());
        resetButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onResetStatistics();
            }
        });
        buttonsTable.add(resetButton).expand().left();

        ResizeTextButton confirmButton = componentFactory.createConfirmButton();
        confirmButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                // Closing does not call the listener. Only a confirmed reset reports a change.
                popUpManager.hidePopUp();
            }
        });
        buttonsTable.add(confirmButton).expand().right();

        fitContents();
    }

    /**
     * Adds one row to rootTable and returns its value label so the caller can update it later,
     * which means the calls must follow the layout order.
     */
    private Label createStatisticEntry(String name) {
        Label valueLabel = coreFacade.getComponentFactory().createBigLabel("0", Colors.black);
        rootTable.add(coreFacade.getComponentFactory().createWrittenLabel(name, Colors.black)).left().padTop(coreFacade.getScreenSizeHelper().getDimension(5));
        rootTable.add(valueLabel).right();
        rootTable.row();
        return valueLabel;
    }

    public void setStatistics(SinglePlayerStatistics singlePlayerStatistics, Map<Integer, CategoryVO> categories) {
        this.singlePlayerStatistics = singlePlayerStatistics;
        this.categories = categories;
        updateStatistics();
    }

    /**
     * Example with 7 games, 5 won and 9 errors in total: 100*5/7 = 71.43, floored to 71, so the
     * label shows "71%". The average is round(9*10/7 = 12.86) = 13, divided by 10, giving 1.3.
     * With zero games both divisions are skipped and the labels show "-".
     */
    private void updateStatistics() {
        int numGames = singlePlayerStatistics.getNumGames();
        int wonGames = singlePlayerStatistics.getWonGames();
        int percentWonGames = 0;
        float averageErrorsPerGame = 0;
        if (numGames != 0) {
            percentWonGames = (int)Math.floor(100.0 * wonGames / numGames);
            // average rounded to one decimal place
            averageErrorsPerGame = Math.round((singlePlayerStatistics.getNumErrorsSummary() * 10f / numGames))/10f;
        }
        numGamesLabel.setText(String.valueOf(numGames));
        numWonGamesLabel.setText(String.valueOf(wonGames));
        if (numGames > 0) {
            wonPercentLabel.setText(percentWonGames+"%");
            averageErrorsLabel.setText(String.valueOf(averageErrorsPerGame));
            if (minErrorsLabel != null) {
                minErrorsLabel.setText(String.valueOf(singlePlayerStatistics.getMinErrors()));
            }
        } else {
            wonPercentLabel.setText("-");
            averageErrorsLabel.setText("-");
            if (minErrorsLabel != null) {
                minErrorsLabel.setText("-");
            }
        }

        bestWonInRowLabel.setText(String.valueOf(singlePlayerStatistics.getBestWonInRow()));
        currentWonInRowLabel.setText(String.valueOf(singlePlayerStatistics.getCurrentWonInRow()));
        Map<Integer, Integer> numGamesPerCategory =  singlePlayerStatistics.getNumGamesPerCategory();
        int mostFrequentCategoryId = -1;
        int numGamesPerMostFrequentCategory = 0;
        // The strict > keeps the first entry found when counts tie, so the result depends on the
        // map's iteration order. Entries with a count of 0 or less never win, which leaves the id
        // at -1. Example: {3:4, 5:6} gives 5.
        for (Map.Entry<Integer, Integer> numGamesPerCategoryEntry : numGamesPerCategory.entrySet()) {
            if ((numGamesPerCategoryEntry.getValue()) > numGamesPerMostFrequentCategory) {
                mostFrequentCategoryId = numGamesPerCategoryEntry.getKey();
                numGamesPerMostFrequentCategory = numGamesPerCategoryEntry.getValue();
            }
        }
        // Requires categories to hold an entry for the winning id, because its name is read
        // directly.
        if (mostFrequentCategoryId >= 0) {
            mostFrequentCategoryLabel.setText(categories.get(mostFrequentCategoryId).getName().toUpperCase());
        } else {
            mostFrequentCategoryLabel.setText("-");
        }
    }

    /**
     * The confirmation popup is shown through the same manager in place of this one. Both answers
     * call showPopUp with this popup, so the statistics view comes back, and on confirm it comes
     * back already reset.
     */
    private void onResetStatistics() {
        ConfirmationPopUp confirmationPopUp = coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("popup_confirmStatisticsResetTitle").toUpperCase(), coreFacade.getDictionary().get("popup_confirmStatisticsResetMessage"), null,
                popUpManager, new ConfirmationPopUp.ConfirmationPopUpListener() {
                    @Override
                    public void onConfirm() {
                        resetStatistics();
                        popUpManager.showPopUp(StatisticsPopUp.this);
                    }

                    @Override
                    public void onCancel() {
                        popUpManager.showPopUp(StatisticsPopUp.this);
                    }
                });
        popUpManager.showPopUp(confirmationPopUp);
    }

    /**
     * Resets first, then redraws from the cleared object, then tells the listener, so the listener
     * receives the already-reset statistics.
     */
    private void resetStatistics() {
        singlePlayerStatistics.reset();
        updateStatistics();
        listener.statisticsChanged(singlePlayerStatistics);
    }

    /**
     * Called only after a confirmed reset, with the same statistics object that setStatistics
     * supplied.
     */
    public interface StatisticsPopUpListener {
        void statisticsChanged(SinglePlayerStatistics singlePlayerStatistics);
    }
}
