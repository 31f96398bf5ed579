package t4;

import app.util.TtsEngineManager;

/**
 * A voice to speak with: the engine, locale and voice, with speed and pitch both as rates and as
 * seek bar positions. getVoiceName() gives the text that the "voice_<lang>" preference keeps and
 * loadVoice() reads back.
 */
public class SourceRequest {
    public String type = "";
    public String lang = "";
    public String country = "";
    public String locale = "";
    /** The language of the online voice. */
    public String inetLang = "";
    public String engineName = "";
    public String voiceName = "";
    public float rate = 1.0f;
    public float pitch = 1.0f;
    public int speedProgress = TtsEngineManager.rateToSlider(1.0f);
    public int pitchProgress = TtsEngineManager.pitchToSlider(1.0f);

    public SourceRequest() {
    }

    public SourceRequest(String type, String lang) {
        this.type = type;
        this.lang = lang;
        this.locale = lang;
        this.inetLang = lang;
    }

    public void setSpeed(float rate) {
        this.rate = rate;
        speedProgress = TtsEngineManager.rateToSlider(rate);
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        pitchProgress = TtsEngineManager.pitchToSlider(pitch);
    }

    public void setSpeedProgress(int progress) {
        speedProgress = progress;
        rate = TtsEngineManager.sliderToRate(progress);
    }

    public void setPitchProgress(int progress) {
        pitchProgress = progress;
        pitch = TtsEngineManager.sliderToPitch(progress);
    }

    /** The voice as kept in preferences: engine, locale, voice, speed and pitch. */
    public String getVoiceName() {
        return engineName + "|" + locale + "|" + voiceName + "|" + rate + "|" + pitch;
    }

    /** Reads a getVoiceName() text for lang; an empty or broken one selects defaultEngine. */
    public void loadVoice(String stored, String lang, String defaultEngine) {
        this.lang = lang;
        inetLang = lang;
        String[] parts = stored.split("\\|", -1);
        if (parts.length != 5) {
            engineName = defaultEngine;
            locale = lang;
            voiceName = "";
            setSpeed(1.0f);
            setPitch(1.0f);
            return;
        }
        engineName = parts[0];
        locale = parts[1];
        voiceName = parts[2];
        setSpeed(Float.parseFloat(parts[3]));
        setPitch(Float.parseFloat(parts[4]));
    }

    public SourceRequest copy() {
        SourceRequest copy = new SourceRequest(type, lang);
        copy.country = country;
        copy.locale = locale;
        copy.inetLang = inetLang;
        copy.engineName = engineName;
        copy.voiceName = voiceName;
        copy.rate = rate;
        copy.pitch = pitch;
        copy.speedProgress = speedProgress;
        copy.pitchProgress = pitchProgress;
        return copy;
    }
}
