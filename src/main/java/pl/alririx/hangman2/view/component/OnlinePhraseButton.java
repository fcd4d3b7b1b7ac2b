/*
 * Text button showing a phrase in upper case, keeping the phrase object for getPhraseVO.
 */
package pl.alririx.hangman2.view.component;

import pl.alririx.hangman2.model.PhraseVO;

public class OnlinePhraseButton extends ResizeTextButton {

    private final PhraseVO phraseVO;

    public OnlinePhraseButton(PhraseVO phraseVO, ResizeTextButtonStyle style) {
        super(phraseVO.getPhrase().toUpperCase(), style);
        this.phraseVO = phraseVO;
    }

    public PhraseVO getPhraseVO() {
        return phraseVO;
    }
}
