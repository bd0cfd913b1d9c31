/*
 * Fills a Tagalog string bundle for the caller ID feature by assigning one literal to each
 * inherited field in the constructor. There is no logic, so reading a field returns exactly the
 * text set here. The entries cover pop-ups shown after calls, reminder and quick-reply choices,
 * and blocking and contact-editing dialogs. After a blank line come the settings and permission
 * screens. Some texts hold placeholder tokens that must survive any edit so that a value can be
 * put in later.
 */
package app.callerid;

import strings.StringBundle;

// Tagalog texts for the caller ID screens and settings.
public final class CallerIdStrings extends StringBundle {
	/**
	 * The class is final and this constructor is protected, so only code in the app.callerid
	 * package can create an instance. Each field listed below holds its text as soon as the object
	 * exists.
	 */
	protected CallerIdStrings() {
		newFeatureTitle = "Bagong Feature ng Caller ID";
		tryCallerIdTitle = "Subukan ang Caller ID";
		noThanks = "Hindi, salamat";
		// The %s is a Java format specifier, so this text takes exactly one argument when
		// formatted. Dropping or doubling it in a translation would change how many values it
		// takes.
		newFeatureDescription = "Pinapayagan ng bagong feature ang %s para kilalanin ang mga tawag para sa iyo";
		allow = "Pinapayagan";
		deny = "Tanggihan";
		spamCaller = "Spam na tumatawag";
		searchResult = "Resulta sa paghahanap";
		unknownContact = "Hindi kilalang contact";
		writeEmail = "Sumulat ng email";
		setReminder = "I-set ang paalala";
		removeAds = "Tanggalin ang mga patalastas";
		contactWhatsapp = "Makipag-ugnayan gamit ang Whatsapp";
		contactSkype = "Makipag-ugnayan gamit ang Skype";
		searchGoogle = "Maghanap sa Google";
		inviteFriends = "Balaan ang iyong mga kaibigan";
		alternatives = "Mga Alternatibo";
		details = "Mga Detalye";
		sponsored = "May Sponsor";
		install = "I-install";
		endCall = "TAPUSIN ANG TAWAG";
		identifyContact = "Makilala ang contact";
		enterName = "Ilagay ang pangalan";
		cancel = "Kanselahin";
		reminder = "Paalala";
		// The ### marker sits in the text where a value goes. Keep it verbatim so that whatever
		// inserts the value can still find it.
		callBackAgain = "Tawagan muli ###";
		avoidSpamCalls = "Iwasan ang mga Spam na Tawag";
		// The three literals are joined with +, so the trailing spaces inside the quotes keep
		// words apart. The \n\n makes a blank line before the second paragraph. The ### token here
		// follows the same rule as in callBackAgain.
		blockSpammersMessage = "Kumusta, gusto ko lang ipaalam sa iyo na nakakatanggap ako ng spam na tawag mula sa " +
			"numerong ito: ### \n\nKung gusto mong i-block ang mga karaniwang spammer i-download ang CIA app at " +
			"gamitin ang function na \"I-block ang mga Karaniwang Spammer\".";
		shareContactMessage = "Kumusta, gusto kong ibahagi ang contact na ito sa iyo. I-click ang attachment para " +
			"i-save ang contact. \nI-download ang CIA para makilala ang mga hindi kilalang numero:";
		suggestedContact = "Iminumungkahing contact";
		undo = "I-undo";
		numberBlocked = "Naka-block ang numero";
		numberUnblocked = "Naka-unblock ang numero";
		reminderSet = "Naka-set ang paalala";
		chooseTime = "Pumili ng oras";
		// These durations are display text only. Editing the digits changes no time value in this
		// class.
		fiveMinutes = "5 minuto";
		thirtyMinutes = "30 minuto";
		oneHour = "1 oras";
		customTime = "Custom na oras";
		notAvailableCallLater = "Hindi makakausap ngayon, tatawagan kita mamaya";
		notAvailableTextMe = "Hindi makakausap ngayon, i-text mo ako";
		onMyWay = "Paparating na ako…";
		customMessage = "Custom na mensahe";
		sms = "SMS";
		drag = "I-drag";
		dismiss = "I-dismiss";
		confirmBlockContact = "Sigurado ka bang gusto mong i-block ang contact na ito?";
		noResultsNetwork = "Walang mga resulta dahil sa mahinang coverage ng network.";
		privateNumber = "Pribadong numero...";
		searching = "Naghahanap...";
		callCompleted = "Nakumpleto ang tawag";
		noAnswer = "Walang sagot";
		other = "Iba pa";
		callAgain = "Tumawag muli";
		callNow = "Tumawag ngayon!";
		save = "I-save";
		// This text uses a different marker, ##1, from the ### used elsewhere. Keep each token as
		// written rather than unifying them.
		missedCallAt = "Hindi nasagot na tawag noong: ##1";
		contactSaved = "Na-save ang contact";
		newContact = "Bagong Contact";
		send = "Ipadala";
		foundIn = "Nakita sa";
		foundInContacts = "Nakita sa mga contact";
		writeReviewOptional = "Magsulat ng review (opsyonal)";
		writeReview = "Magsulat ng review";
		ratingSent = "Ipinadala ang rating";
		rateCompany = "I-rate ang kumpanyang ito";
		// Lowercase, like settingsLink further down, which holds the same word in a separate field
		// so either can change alone.
		settings = "mga setting";

		callerIdSettings = "Mga setting ng Caller ID";
		missedCall = "Hindi nasagot na tawag";
		missedCallDescription = "Caller ID pagkatapos nang hindi nasagot na tawag na may maraming opyson para pamahalaan ang impormasyon ng contact.";
		// Same text as callCompleted, but kept as its own field in the settings group. Its wording
		// can therefore diverge without touching the post-call text.
		callCompletedShort = "Nakumpleto ang tawag";
		callCompletedDescription = "Caller ID pagkatapos makumpleto ang tawag na may maraming opsyon para pamahalaan ang impormasyon ng contact.";
		noAnswerDescription = "Walang sagot";
		missedNoAnswerDescription = "Caller ID pagkatapos na hindi nasagot na tawag na may maraming ospyon para pamahalaan ang impormasyon ng contact.";
		realTimeCallerId = "Real-time na caller ID";
		realTimeCallerIdDescription = "Kilalanin ang mga tumatawag - kahit ang mga wala sa iyong listahan ng contact.";
		extras = "Mga Dagdag";
		showCallerIdForPhonebook = "Ipakita ang caller ID para sa mga contact na nasa phonebook";
		realTimeCallerIdPlacement = "Paglalagay ng real-time na caller ID";
		placement = "Paglalagay";
		top = "Itaas";
		middle = "Gitna";
		bottom = "Ibaba";
		about = "Tungkol dito";
		readTermsAndPrivacy = "Basahin ang mga Tuntunin sa Paggamit at Pagkapribado";
		version = "Bersyon";
		currentScreen = "Kasalukuyang screen";
		changesTakeEffect = "Magkakaroon ng bisa ang mga pagbabago sa loob ng ilang minuto";
		pleaseNote = "Mangyaring tandaan";
		realTimeRequiresOtherCallerId = "Ang Real-time na caller ID ay maaari lamang maging aktibo sa hindi bababa sa isang iba pang naka-activate na tampok na caller ID.";
		unknownCaller = "Hindi kilalang tumatawag";
		callerIdAfterNonContactCall = "Caller ID pagkatapos ng tawag mula sa numero na wala sa iyong listahan ng contact na may maraming opsyon para pamahalaan ang impormasyon ng contact.";
		freeCallerId = "Libreng Caller ID";
		// The text starts with a verb and no subject, so it reads as a full sentence only after a
		// name or other text is put in front of it. The \n pairs make blank lines between its
		// paragraphs.
		freeCallerIdDescription = "ay mayroon na ngayong libreng caller ID. " +
			"Kikilalanin nito ang mga tumatawag para sa iyo - kahit ang mga wala sa iyong listahan ng contact. " +
			"Lalabas ang Caller ID bilang pop-up pagkatapos ng mga tawag at ganap mo itong maaayos ayon sa iyong mga kagustuhan.\n" +
			"\n" +
			"Paganahin/huwag paganahin ang caller ID sa anumang oras sa mga setting.\n" +
			"\n" +
			"Basahin ang mga Tuntunin sa Paggamit at Pagkapribado";
		settingsLink = "mga setting";
		// Shares its first paragraph word for word with freeCallerIdDescription, so a change to
		// that wording has to be made in both fields.
		freeCallerIdEulaDescription = "ay mayroon na ngayong libreng caller ID. " +
			"Kikilalanin nito ang mga tumatawag para sa iyo - kahit ang mga wala sa iyong listahan ng contact. " +
			"Lalabas ang Caller ID bilang pop-up pagkatapos ng mga tawag at ganap mo itong maaayos ayon sa iyong mga kagustuhan.\n" +
			"\n" +
			"Sa paggamit ng serbisyong ito, sumasang-ayon ka sa EULA at Patakaran sa Pagkapribado (kasama ang impormasyon tungkol sa cookies).\n" +
			"\n" +
			"Kung hindi ka sumasang-ayon, paki-disable ang Caller ID sa mga setting.";
		goToApp = "Pumunta sa app";
		block = "I-block";
		map = "MAPA";
		like = "PAGGUSTO";
		// Duplicates unknownContact. Separate fields let the two uses differ.
		unknownContactLabel = "Hindi kilalang contact";
		editPhoneNumberInfo = "I-edit ang impormasyon para sa numero ng telepono:";
		helpOthersIdentify = "Tulungan ang iba pa na makilala ang numerong ito";
		helpYes = "Sige - Gusto kong tumulong!";
		thanksForHelping = "Salamat sa pagtulong!";
		businessNumber = "Numero ng negosyo";
		category = "Kategorya";
		businessName = "Pangalan ng negosyo";
		saveUpper = "I-SAVE";
		firstName = "Pangalan";
		lastName = "Apelyido";
		address = "Address";
		zipCode = "Zip code";
		city = "Lungsod";
		fillRequiredFields = "Mangyaring punan ang lahat ng field na kailangang sagutan.";
		dontShowAgain = "Huwag ipakitang muli ang screen na ito para sa numerong ito";
		overlayPermission = "Pahintulot para sa Overlay";
		// The first literal ends with a space so the joined text reads "para sa" with the words
		// kept apart.
		overlayPermissionDescription = "Para magamit ang libreng caller ID na feature, kailangan naming humingi ng pahintulot para " +
			"sa overlay. Pagkatapos ma-enable ang pahintulot, pindutin lang ang bumalik";
		okay = "Okay";
		permissionsExplained = "Ipinaliwanag ang mga pahintulot";
		appPermissionsRequired = "Para magamit ang lahat ng feature ng app kailangan ang mga sumusunod na pahintulot:";
		changesSaved = "Na-save ang mga pagbabago";
		useLocationForSearch = "Gamitin ang iyong lokasyon para pahusayin ang mga resulta ng paghahanap";
		allPermissionsRequired = "Upang i-enable ang mga ginagawa ng Caller ID kailangang ibigay ang lahat ng pahintulot. Gusto mo bang baguhin ang mga setting ng pahintulot?";
		enableAnotherCallerIdScreen = "Mangyaring i-enable ang kahit man lamang isa pang screen ng Caller ID upang magamit ang feature na ito";
		dontAskAgain = "Huwag nang tanungin muli";
	}
}
