/*
 * Card view for online play that builds its drawable name with a multiplayer suffix and keeps its
 * own selected flag, painting the enclosing FrameLayout with the selected or the background colour
 * whenever the flag is set.
 */
package br.com.zenlato.smartTruco.core.online.internet.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CardView;

/**
 * Card view that keeps its own selected state and highlights its parent frame accordingly
 */
public class MultiplayerCardView extends CardView{

    private boolean m_selected = false;

    public MultiplayerCardView(Context context)
    {
        super(context);
    }

    public MultiplayerCardView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MultiplayerCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public String getDrawableResourceText() {
        StringBuffer multiplayerDrawable = new StringBuffer();
        multiplayerDrawable.append(super.getDrawableResourceText());
        multiplayerDrawable.append("_mptv");
        return multiplayerDrawable.toString();
    }

    public boolean getSelected()
    {
        return m_selected;
    }

    @Override
    public void setSelected(boolean value)
    {
        m_selected = value;

        if (m_selected)
        {
			((FrameLayout)getParent()).setBackgroundResource(R.color.selectedcolor);
        }
        else
        {
			((FrameLayout)getParent()).setBackgroundResource(R.color.backgroundcolor);
        }
    }
}
