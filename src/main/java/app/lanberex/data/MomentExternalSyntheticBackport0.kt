package app.lanberex.data
