package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.util.DrawableUtils;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Imagem de logo com o tipo de truco
 */
public class LogoImage extends FrameLayout {

	@BindView(R.id.truco_image)
	ImageView mTrucoImage;

	@BindView(R.id.truco_type_image)
	ImageView mTrucoTypeImage;

	/**
	 * Construtor usado pelo layout
	 *
	 * @param context para conseguir os inflater
	 * @param attrs   atributos XML
	 */
	public LogoImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LogoImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Inicializa o view criando views
	 *
	 * @param context para obter inflater
	 */
	private void init(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_logo_image, this);
		ButterKnife.bind(this);
		// The dirty deck flag is always false at start-up; callers pass the real value later
		// through updateImages.
		updateImages(Preferences.getTrucoType(), false);
	}

	/**
	 * Atualiza as imagens de acordo com os parâmetros
	 *
	 * @param trucoType tipo de truco
	 * @param dirtyDeck baralho sujo?
	 */
	public void updateImages(final TrucoType trucoType, final boolean dirtyDeck) {
		mTrucoImage.setImageResource(DrawableUtils.getTrucoImageResource(dirtyDeck));
		mTrucoTypeImage.setImageResource(DrawableUtils.getTrucoTypeImageResource(trucoType, dirtyDeck));
	}
}
